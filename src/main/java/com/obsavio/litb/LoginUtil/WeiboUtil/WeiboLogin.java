/*
 * Signs a user in through Weibo, or binds a Weibo account to the current one. Login builds the
 * auth info and starts SSO authorization when the Weibo client is installed. On success,
 * AuthDialogListener stores the token and uid, then fetches the user's profile with UsersAPI on a
 * new thread. SinaRequestListener saves the Weibo id and sex and then does one of three things:
 * posts a third-party login, posts a bind from a BindListActivity, or, from a FindFriendsActivity,
 * imports mutual-follow friends through SinaFriendsRequestListener and binds after that. For that
 * last bind, the uid from authorization is kept in bindId.
 */
package com.obsavio.litb.LoginUtil.WeiboUtil;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.obsavio.litb.LoginUtil.Login;
import com.obsavio.litb.R;
import com.obsavio.litb.database.WeiboFriendsDao;
import com.obsavio.litb.model.WeiboFriend;
import com.obsavio.litb.request.user.AddBindRequest;
import com.obsavio.litb.request.user.ThirdLoginRequest;
import com.obsavio.litb.ui.activity.BindListActivity;
import com.obsavio.litb.ui.activity.FindFriendsActivity;
import com.obsavio.litb.ui.activity.MyKangarooActivity;
import com.obsavio.litb.util.FileUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboLogin extends Login {
        public String TAG = "WeiboLogin";
        public SsoHandler mSsoHandler;
        private AuthInfo mAuthInfo;
        /**
         * Weibo uid from the authorization callback; only the friend-import path reads it, after
         * the import finishes.
         */
        private String bindId;

        /**
         * Static and shared across instances; initData sets it from stored values, authorization
         * replaces it, and the background API calls read it.
         */
        public static Oauth2AccessToken accessToken;


        public WeiboLogin(Activity activity, Handler mHandler, Boolean isBind) {
                super(activity, mHandler, isBind);
        }

        public void initData() {

                // Builds mAuthInfo, which onClickLogin needs before it can create the SsoHandler,
                // so this must run first.
                accessToken = WeiboAccessTokenKeeper.readAccessToken(activity);
                mAuthInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        }

        @Override
        public void Login() {
                onClickLogin();
        }

        private void onClickLogin() {
                initData();
                mSsoHandler = new SsoHandler(activity, mAuthInfo);
                // Without the Weibo client only a toast is shown and no callback follows, so
                // mHandler gets no message.
                if (!mSsoHandler.isWeiboAppInstalled()) {
                        Toast.makeText(activity,activity.getString(R.string.weibosdk_demo_toast_weibo_not_installed), Toast.LENGTH_LONG).show();

                }else{

                        mSsoHandler.authorize(new AuthDialogListener());

                }
        }

        /**
         * 微博认证授权回调类。
         * 授权成功后保存 accessToken，并请求当前用户的信息。
         */
        public  class AuthDialogListener implements WeiboAuthListener {
                @Override
                public void onComplete(Bundle values) {//授权完成后
                        String token = values.getString("access_token");
                        String expires_in = values.getString("expires_in");
                        String idstr = values.getString("uid");
                        FileUtil.saveString("weibo_token", token);
                        bindId = idstr;
                        // uid must be numeric, otherwise Long.parseLong throws here and no profile
                        // request is made.
                        final Long uid  = Long.parseLong(idstr);
                        accessToken = new Oauth2AccessToken(token, expires_in);
                        WeiboAccessTokenKeeper.keepAccessToken(activity, accessToken);

                        // The profile request runs on a new thread; its answer reaches
                        // SinaRequestListener.
                        new Thread(new Runnable() {
                                @Override
                                public void run() {
                                        UsersAPI userApi = new UsersAPI(activity, "YOUR_WEIBO_APP_KEY", accessToken);
                                        userApi.show(uid, new SinaRequestListener());

                                }
                        }).start();
                }


                @Override
                public void onCancel() {
                        Toast.makeText(activity, "Auth cancel", Toast.LENGTH_LONG).show();
                }


                @Override
                public void onWeiboException(WeiboException e) {
                        Toast.makeText(activity, "Auth exception:" + e.getMessage(), Toast.LENGTH_LONG).show();

                }

                /**
                 * Handles the profile returned by UsersAPI.show and uses the isBind flag from the
                 * constructor to choose between login and bind.
                 */
                public class SinaRequestListener implements RequestListener {


                        @Override
                        public void onComplete(String response) {

                                try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // getString throws JSONException when any of idstr, name,
                                        // avatar_hd or gender is missing; the catch below then
                                        // sends 101 to mHandler, and neither a login nor a bind is
                                        // posted.
                                        String idstr = jsonObject.getString("idstr");   //引号的内容为新浪用户个人属性值的返回英文名称，注意大小写
                                        String name = jsonObject.getString("name");
                                        String head = jsonObject.getString("avatar_hd");

                                        int sex = 0;
                                        String gender = jsonObject.getString("gender");
                                        // WeiboLoadFriends reads this value to skip the user's own
                                        // entry when importing friends.
                                        FileUtil.saveString("wbUid", idstr);
                                        // Only "f" maps to 1; any other value, such as "m", maps
                                        // to 0.
                                        if(gender.equals("f")){
                                                sex = 1;
                                        }else{
                                                sex = 0;
                                        }

                                        FileUtil.saveInt("sex", sex);

                                        if(!isBind){
                                                // The login path needs a MyKangarooActivity as host;
                                                // the cast throws for any other activity.
                                                ThirdLoginRequest mRequest = new ThirdLoginRequest((MyKangarooActivity)activity, idstr,3,name,head,sex, activity);
                                                mRequest.post();
                                        }else{
                                                // In bind mode the host type picks the path: a
                                                // FindFriendsActivity imports friends first and
                                                // binds later with bindId; any other host must be a
                                                // BindListActivity and binds at once with idstr.
                                                final Long uid = Long.parseLong(idstr);
                                                if(activity instanceof FindFriendsActivity){
                                                        new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                        FriendshipsAPI friendshipsAPI = new FriendshipsAPI(activity, "YOUR_WEIBO_APP_KEY", accessToken);

                                                                        // Passes 200 and 1 as count and page for the
                                                                        // profile's own uid, so only that first page of
                                                                        // mutual follows is imported.
                                                                        friendshipsAPI.bilateral(uid, 200, 1, new SinaFriendsRequestListener());

                                                                }
                                                        }).start();

                                                }else {
                                                        AddBindRequest request = new AddBindRequest((BindListActivity) activity);
                                                        request.post(3, idstr);
                                                }

                                        }

                                } catch (JSONException e) {
                                        e.printStackTrace();
                                        mHandler.sendEmptyMessage(101);
                                }

                        }

                        /**
                         * 请求异常回调接口，请求发生异常时，会回调此接口。
                         *
                         * @param e 异常对象
                         */
                        @Override
                        public void onWeiboException(WeiboException e) {
                                Toast.makeText(activity, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();

                        }


                }
                /**
                 * Stores the signed-in user's mutual-follow friends, then completes the bind that
                 * SinaRequestListener deferred.
                 */
                public class SinaFriendsRequestListener implements RequestListener {

                        @Override
                        public void onComplete(String response) {
                                try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // users must be present; optJSONArray returns null
                                        // otherwise, and only JSONException is caught.
                                        JSONArray users = jsonObject.optJSONArray("users");

                                        String userId = FileUtil.loadString("userid");
                                        WeiboFriendsDao weiboFriendsDao  = new WeiboFriendsDao(activity);
                                        // Unlike WeiboLoadFriends, no entry is skipped for the
                                        // user's own Weibo id.
                                        for(int i = 0; i < users.length();i++){
                                                JSONObject object = users.optJSONObject(i);
                                                WeiboFriend weiboFriend = new WeiboFriend();
                                                weiboFriend.third_id = object.optString("idstr");
                                                weiboFriend.name = object.optString("name");
                                                weiboFriend.avatar_large = object.optString("avatar_large");
                                                weiboFriend.user_id  = userId;
                                                weiboFriend.other_id = "0";
                                                weiboFriend.following = "0";
                                                // A friend already stored for this userId and
                                                // third_id gets only its name and avatar refreshed;
                                                // a new one is inserted with other_id and following
                                                // of "0".
                                                if (!weiboFriendsDao.isFriend(userId, weiboFriend.third_id)) {
                                                        weiboFriendsDao.insert(weiboFriend);
                                                } else {
                                                        weiboFriendsDao.updateInfo(userId, weiboFriend.third_id, weiboFriend.name, weiboFriend.avatar_large);
                                                }



                                        }
                                        // The bind is sent only after every friend has been
                                        // written, and it uses bindId from the authorization
                                        // callback, not the idstr of the profile.
                                        AddBindRequest request = new AddBindRequest((FindFriendsActivity)activity);
                                        request.post(3, bindId);
                                } catch (JSONException e) {
                                        // On a parse failure no bind request is sent and mHandler
                                        // gets no message.
                                        e.printStackTrace();
                                }

                        }

                        /**
                         * 请求异常回调接口，请求发生异常时，会回调此接口。
                         *
                         * @param e 异常对象
                         */
                        @Override
                        public void onWeiboException(WeiboException e) {
                                // Request failures here only show a toast; mHandler is not told.
                                Toast.makeText(activity, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();

                        }


                }


        }
}
