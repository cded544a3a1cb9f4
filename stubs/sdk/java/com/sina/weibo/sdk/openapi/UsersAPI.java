// Stand-in for the Weibo SDK: users/show answers the local Weibo account (main thread).
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
    public static final String UID = "5001001";
    public static final String TOKEN = "wb-token-5001001";

    private final Oauth2AccessToken mAccessToken;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    /**
     * Unlike the Weibo SDK, which asks the Weibo server, this answers fixed data, and only for UID
     * with a valid TOKEN session.
     */
    public void show(final long uid, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isAuthorized(mAccessToken)) {
                    listener.onWeiboException(new WeiboException("invalid_access_token"));
                } else if (!UID.equals(String.valueOf(uid))) {
                    listener.onWeiboException(new WeiboException("User does not exists!"));
                } else {
                    try {
                        listener.onComplete(new JSONObject().put("idstr", UID).put("name", "袋鼠微博")
                                .put("avatar_hd", "http://127.0.0.1/pics/avatar_wb.png").put("gender", "m").toString());
                    } catch (JSONException e) {
                        listener.onWeiboException(new WeiboException(e.getMessage()));
                    }
                }
            }
        });
    }

    public static boolean isAuthorized(Oauth2AccessToken accessToken) {
        return accessToken != null && accessToken.isSessionValid() && TOKEN.equals(accessToken.getToken());
    }
}
