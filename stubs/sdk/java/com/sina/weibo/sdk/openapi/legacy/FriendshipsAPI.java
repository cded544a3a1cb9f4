// Stand-in for the Weibo SDK: friendships/friends/bilateral answers a page of the local account's mutual followers (main thread).
package com.sina.weibo.sdk.openapi.legacy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendshipsAPI {
    private static final String[][] FRIENDS = {
            {"5002001", "微博好友甲"}, {"5002002", "微博好友乙"}, {"5002003", "微博好友丙"}, {"5002004", "微博好友丁"}};

    private final Oauth2AccessToken mAccessToken;

    public FriendshipsAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    /**
     * Unlike the Weibo SDK's server call, this pages the four FRIENDS: page 2 with count 3 starts
     * at index 3 and gives one user; another uid gets an empty list.
     */
    public void bilateral(final long uid, final int count, final int page, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!UsersAPI.isAuthorized(mAccessToken)) {
                    listener.onWeiboException(new WeiboException("invalid_access_token"));
                    return;
                }
                try {
                    JSONArray users = new JSONArray();
                    if (UsersAPI.UID.equals(String.valueOf(uid))) {
                        for (int i = Math.max(page - 1, 0) * count; i < FRIENDS.length && users.length() < count; i++) {
                            users.put(new JSONObject().put("idstr", FRIENDS[i][0]).put("name", FRIENDS[i][1])
                                    .put("avatar_large", "http://127.0.0.1/pics/avatar_" + FRIENDS[i][0] + ".png"));
                        }
                    }
                    listener.onComplete(new JSONObject().put("users", users).toString());
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(e.getMessage()));
                }
            }
        });
    }
}
