// Stand-in for the QQ SDK: answers the local QQ account's profile for a valid session of it.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /**
     * Unlike the QQ SDK, which asks the QQ server, this answers a fixed profile, and only for a
     * valid OPEN_ID session.
     */
    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mToken.isSessionValid() || !Tencent.OPEN_ID.equals(mToken.getOpenId())) {
                    listener.onError(new UiError(100030, "invalid session", null));
                    return;
                }
                try {
                    String avatar = "http://127.0.0.1/pics/avatar_qq.png";
                    listener.onComplete(new JSONObject().put("nickname", "小袋鼠QQ")
                            .put("figureurl", avatar).put("figureurl_qq_2", avatar));
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }
}
