/*
 * Signs a user in through QQ with the Tencent SDK and then fetches the QQ profile. Login starts
 * the SDK login. Its listener stores the openid and token in mTencent, then updateUserInfo
 * requests the profile and saves nickname and avatar under the UserName and wxHeadImgUrl keys that
 * Login.isLogin checks, reporting each to mHandler. It then posts either a third-party login or a
 * bind request using openId. Errors and cancels are reported to mHandler as message codes.
 */
package com.obsavio.litb.LoginUtil;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obsavio.litb.request.user.AddBindRequest;
import com.obsavio.litb.request.user.ThirdLoginRequest;
import com.obsavio.litb.ui.activity.BindListActivity;
import com.obsavio.litb.ui.activity.MyKangarooActivity;
import com.obsavio.litb.util.AppUtil;
import com.obsavio.litb.util.FileUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin extends  Login {
    /**
     * Every login, logout, token and profile call below goes through this one session object.
     */
    public Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", AppUtil.getAppContext());
    /**
     * initOpenidAndToken must run before updateUserInfo, because the profile request needs the
     * session it sets up and the final server request reads openId.
     */
    public IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            initOpenidAndToken(values);
            updateUserInfo();
        }
    };
    private UserInfo mInfo ;
    private String name = "";
    private String image = "";
    private String openId = "";
    /**
     * Static, so the value is shared by every QQLogin instance; onClickLogin sets it to false
     * after each login it starts.
     */
    private static boolean isServerSideLogin = false;

    public QQLogin(Activity activity, Handler handler, Boolean isBind) {
        super(activity, handler, isBind);
    }

    @Override
    public void Login() {
        onClickLogin();
    }

    /**
     * With a valid session it logs out and calls itself again; the repeated call reaches the login
     * branch once logout has made isSessionValid false, so each press ends in a fresh SDK login.
     */
    private void onClickLogin() {
        if (!mTencent.isSessionValid()) {
            mTencent.login(activity, "all", loginListener);
            isServerSideLogin = false;
        } else {
            if (isServerSideLogin) {
                mTencent.logout(activity);
                mTencent.login(activity, "all", loginListener);
                isServerSideLogin = false;
            } else {
                mTencent.logout(activity);
                updateUserInfo();
                onClickLogin();
            }
        }

    }
    class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A null or empty response ends the callback here without any message to mHandler, so
            // the caller receives no completion signal.
            if (null == response) {
                System.out.print("a");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                System.out.print("a");
                return;
            }
            doComplete(jsonResponse);
        }

        /**
         * Hook for subclasses; loginListener overrides it to continue the login, while this
         * default does nothing with the values.
         */
        protected void doComplete(JSONObject values) {
            System.out.print("a");
        }

        @Override
        public void onError(UiError e) {
            // Login errors and profile errors both send 101, so the handler cannot tell which step
            // failed.
            System.out.print("a");
            Message message = new Message();
            message.what = 101;
            mHandler.sendMessage(message);
        }

        @Override
        public void onCancel() {
            System.out.print("a");
            Message message = new Message();
            message.what = 105;
            mHandler.sendMessage(message);
        }
    }

    private void updateUserInfo() {
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {
                    System.out.print("1");
                    Message message = new Message();
                    message.what = 101;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onComplete(final Object response) {
                    // Each profile field is handled on its own: a JSONException for one is
                    // printed, while the other field and the server request still run, with name
                    // or image left at their previous value (empty on first use).
                    if (((JSONObject) response).has("nickname"))
                        try {
                            Message message = new Message();
                            name = ((JSONObject) response)
                                    .getString("nickname");
                            message.obj = name; //网络昵称
                            message.what = 102;
                            mHandler.sendMessage(message);
                            FileUtil.saveString(activity, "UserName", name);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    // Presence is tested on figureurl, but the value read is figureurl_qq_2; if
                    // that key is absent, getString throws and both the save and the 103 message
                    // are skipped.
                    if (((JSONObject) response).has("figureurl")) {
                        try {
                            Message message = new Message();
                            image = ((JSONObject) response).getString(
                                    "figureurl_qq_2"
                            );//头像
                            message.obj = image;

                            FileUtil.saveString(activity, "wxHeadImgUrl", image);
                            message.what = 103;
                            mHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Runs even when a field failed above. The activity must be a
                    // MyKangarooActivity for a login and a BindListActivity for a bind, otherwise
                    // the cast throws.
                    if (!isBind) {
                        ThirdLoginRequest mRequest = new ThirdLoginRequest((MyKangarooActivity)activity, openId, 2, name, image, 0, activity);
                        mRequest.post();
                    } else {

                        AddBindRequest request = new AddBindRequest((BindListActivity)activity);
                        request.post(2, openId);
                    }
                }

                @Override
                public void onCancel() {
                    Message message = new Message();
                    message.what = 105;
                    mHandler.sendMessage(message);

                }
            };
            // The request uses the token that initOpenidAndToken placed in mTencent.
            mInfo = new UserInfo(activity, mTencent.getQQToken());
            mInfo.getUserInfo(listener);

        }

    }

    /**
     * Reads access_token, expires_in and openid in that order; a missing key throws, the empty
     * catch ignores it, and later keys are not read. openId is stored before the emptiness check,
     * so updateUserInfo uses it even when the token was not applied.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {

                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

}
