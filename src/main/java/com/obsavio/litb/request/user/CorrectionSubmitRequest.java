/*
 * Posts a correction report about an object. post fills the JSON body with the correction type id,
 * the content, the object id and type, and the user id saved on the device. It then sends the
 * request through HttpManager, and parseSuccessResult discards the success reply.
 */
package com.obsavio.litb.request.user;

import android.text.TextUtils;

import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.request.KangarooJsonObjectRequest;
import com.obsavio.litb.request.RequestResultListener;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.util.FileUtil;

import org.json.JSONObject;

public class CorrectionSubmitRequest  extends KangarooJsonObjectRequest {


    private final static ILogger log = LoggerFactory.getLogger("CorrectionSubmitRequest");


    public CorrectionSubmitRequest(RequestResultListener listener) {
        super(RequestType.TYPE_CORRECTION_SUBMIT_POST, listener);

    }

    public void post(int correctiontypeid, String content, int object_id, String object_type) {

        try {
            // The body is built only while obj is null, so a second post on the same instance
            // sends the first body again and ignores the new arguments.
            if (obj == null) {
                obj = new JSONObject();
                obj.put("correction_type_id", correctiontypeid);
                obj.put("content", content);
                obj.put("object_id", object_id);
                obj.put("object_type", object_type);

               //判断登录
                String uid=FileUtil.loadString("userid");
                // TextUtils.isEmpty is true for both null and an empty string, so without a saved
                // id the body carries "0" as userid; a saved id is sent as a string too.
                if(TextUtils.isEmpty(uid))
                { obj.put("userid", "0");


                }else
                {
                    obj.put("userid",uid);
                }
            }

        } catch (Exception e) {
            // A failure while filling the body is only printed, and the request is still posted
            // with whatever fields were already set.
            e.printStackTrace();
        }

        HttpManager.getInstance().post(this);
    }


    @Override
    protected Object parseSuccessResult( Object response) {
        return null;
    }


    @Override
    public String getUrl() {
        return super.getUrl();
    }


    @Override
    protected void addDefaultParams() {

        super.addDefaultParams();

    }

    @Override
    protected String getRequestMethod() {
        return "/correction/";
    }
}
