// Stand-in for the QQ SDK: login signs in the local QQ account at once (answer posted to the main thread).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String OPEN_ID = "qq-openid-1001";
    static final String ACCESS_TOKEN = "qq-token-1001";

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    // No QQ screen is started: the answer comes straight to the listener, not through onActivityResult.
    public void login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fixed token that lasts 7776000 s (90 days) for any scope or app id.
                    listener.onComplete(new JSONObject().put("access_token", ACCESS_TOKEN)
                            .put("expires_in", "7776000").put("openid", OPEN_ID));
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }

    public void logout(Context context) {
        mToken.setAccessToken(null, null);
        mToken.setOpenId(null);
    }

    public void setAccessToken(String token, String expiresIn) {
        mToken.setAccessToken(token, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return mToken;
    }

    // login answered its listener already, so no QQ result is waiting here.
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
