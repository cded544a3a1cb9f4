/*
 * Fetches a user's center page: a GET to "/user_center/" carries the user id as a required
 * parameter added after the base defaults, and parseSuccessResult builds a UserInfo from the "d"
 * object of the reply.
 */
package com.obsavio.litb.request.user;

import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.model.UserInfo;
import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.request.KangarooJsonObjectRequest;
import com.obsavio.litb.request.RequestResultListener;
import com.obsavio.litb.request.RequestType;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserCenterRequest extends KangarooJsonObjectRequest {
    private final static ILogger log = LoggerFactory.getLogger("UserCenterRequest");
    private String mUserId;

    public GetUserCenterRequest(RequestResultListener resultListener, String userId) {
        super(RequestType.TYPE_USERCENTER_GET, resultListener);
        mUserId = userId;
    }

    public void send() {
        HttpManager.getInstance().get(this);
    }

    @Override
    protected void addDefaultParams() {
        super.addDefaultParams();

        addRequiredParam("user_id", mUserId);
    }

    @Override
    protected String getRequestMethod() {
        return "/user_center/";
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }


    @Override
    protected Object parseSuccessResult(Object jsonObject) {
        JSONObject jData = ((JSONObject) jsonObject).optJSONObject("d");
        JSONObject jUser = jData.optJSONObject("user_info");
        UserInfo user = new UserInfo();
        // The uid comes from the request, not the reply, so it is set even when "user_info" is
        // absent; name and avatar are filled only when that object exists.
        user.uid = mUserId;
        if (jUser != null) {
            user.name = jUser.optString("name");
            user.avatar = jUser.optString("avatar");
        }
        // Counts missing from the reply read as 0, and "bind_info" may be null when absent, in
        // which case parseBindList receives null as it is.
        user.followingCount = jData.optInt("following_count");
        user.followerCount = jData.optInt("follower_count");
        JSONArray jBindList = jData.optJSONArray("bind_info");
        user.bindArrayList = UserInfo.parseBindList(jBindList);
        return user;
    }
}
