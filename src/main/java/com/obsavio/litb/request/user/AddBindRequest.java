/*
 * Sends a POST that binds a third-party account to the user id saved on the device. post builds
 * the JSON body from the saved id, the given open id and the type, then hands the request to the
 * shared HttpManager, and parseSuccessResult drops the server's success reply.
 */
package com.obsavio.litb.request.user;

import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.request.KangarooJsonObjectRequest;
import com.obsavio.litb.request.RequestResultListener;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.util.FileUtil;

import org.json.JSONObject;

public class AddBindRequest extends KangarooJsonObjectRequest {



    public AddBindRequest(RequestResultListener listener) {
        super(RequestType.TYPE_BIND_ADD,listener);
    }

    @Override
    protected Object parseSuccessResult(Object response) {
        return null;
    }

    public void post(int type, String openId) {
        try {
            // The body is built only while obj is null, so calling post again on the same instance
            // resends the first body and ignores the new arguments.
            if (obj == null) {
                obj = new JSONObject();

                obj.put("user_id", FileUtil.loadString("userid"));
                obj.put("third_userid", openId);
                obj.put("third_type", type);
            }
        } catch (Exception e) {
            // A failure while filling the body is only printed, and the request is still posted.
            e.printStackTrace();
        }
        HttpManager.getInstance().post(this);
    }

    @Override
    protected String getRequestMethod() {
        return "/users/bind/";
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

}
