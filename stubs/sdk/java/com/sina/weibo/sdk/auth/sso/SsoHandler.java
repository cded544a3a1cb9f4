// Stand-in for the Weibo SDK: authorize signs in the local Weibo account at once (answer posted to the main thread).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.openapi.UsersAPI;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public boolean isWeiboAppInstalled() {
        return true;
    }

    // No Weibo screen is started: the answer comes straight to the listener, not through onActivityResult.
    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                values.putString("access_token", UsersAPI.TOKEN);
                // A fixed token that lasts 86400 s (one day) for any app or scope.
                values.putString("expires_in", "86400");
                values.putString("uid", UsersAPI.UID);
                listener.onComplete(values);
            }
        });
    }

    // authorize answered its listener already, so no Weibo result is waiting here.
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
