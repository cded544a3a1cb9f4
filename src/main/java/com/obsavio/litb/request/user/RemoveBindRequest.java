/*
 * Unbinds a third-party account: post() builds a JSON body from the stored user id and the given
 * third-party id and type, posts it, and the reply yields no data for the listener.
 */
package com.obsavio.litb.request.user;

import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.request.KangarooJsonObjectRequest;
import com.obsavio.litb.request.RequestResultListener;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.util.FileUtil;

import org.json.JSONObject;

public class RemoveBindRequest extends KangarooJsonObjectRequest {

    public RemoveBindRequest(RequestResultListener resultListener) {
        super(RequestType.TYPE_BIND_REMOVE, resultListener);
    }

    @Override
    protected Object parseSuccessResult(Object jsonObject) {
        return null;
    }

    public void post(int thirdType, String thirdId) {
        try {
            // The body is built only once, so a repeated post() reuses the earlier body and
            // ignores the new arguments; a failure while filling it is printed and the post still
            // goes out.
            if (obj == null) {
                obj = new JSONObject();
                obj.put("user_id", FileUtil.loadString("userid"));
                obj.put("third_userid", thirdId);
                obj.put("third_type", thirdType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpManager.getInstance().post(this);
    }

    @Override
    protected String getRequestMethod() {
        return "/users/unbind/";
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }
}
