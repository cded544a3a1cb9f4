/*
 * Fetches one user's bound accounts with a GET request. The user id given to the constructor is
 * sent as the required user_id parameter, and UserInfo.parseBindList turns the reply's "d" array
 * into the result.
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

/**
 * Fetches the accounts bound to mUserId and returns them as a list of Bind.
 */
public class BandListRequest extends KangarooJsonObjectRequest {
    private  static  final ILogger log=LoggerFactory.getLogger("AddFollowRequest");
    private String mUserId;
    public  BandListRequest(RequestResultListener listener,String userId){
        super(RequestType.TYPE_BANDLIST_GET,listener);
        mUserId=userId;
    }

    public  void send(){

        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object response) {
        // optJSONArray returns null rather than throwing when "d" is missing or is not an array,
        // and that null is what reaches parseBindList.
        JSONArray bindArray=((JSONObject) response).optJSONArray("d");

      return  UserInfo.parseBindList(bindArray);
    }

    @Override
    protected void addDefaultParams() {
        super.addDefaultParams();

        // Added after the base defaults, so user_id is sent together with them on every send.
        addRequiredParam("user_id", mUserId);
    }

    @Override
    protected String getRequestMethod() {
        return "/users/bind/list/";
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }
}
