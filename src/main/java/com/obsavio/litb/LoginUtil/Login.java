package com.obsavio.litb.LoginUtil;

import android.app.Activity;
import android.os.Handler;

import com.obsavio.litb.util.FileUtil;

/**
 * Base for third-party logins. Results go to mHandler as Message codes, and isBind chooses between
 * logging in and binding.
 */
public abstract class Login {
    public Handler mHandler;
    public boolean isBind = false;
    public Activity activity;
    /**
     * Stores the activity, the result handler and the bind flag.
     *
     * @param activity
     * @param handler
     * @param isBind
     */
    public Login(Activity activity, Handler handler, Boolean isBind ){
        mHandler = handler;
        this.activity = activity;
        // isBind is a Boolean that gets unboxed here, so a null value throws NullPointerException.
        this.isBind = isBind;
    }
    /**
     *
     * @return if the User is Login.
     *
     */
    public   static boolean  isLogin(){
        String userid = FileUtil.loadString("userid");
        String username = FileUtil.loadString("UserName");
        String headImgUrl = FileUtil.loadString("wxHeadImgUrl");
        // Logged in only when the id, name and head image are all non-empty. QQLogin writes the
        // name and image under these same keys.
        return  !userid.isEmpty()&&!username.isEmpty()&&!headImgUrl.isEmpty();

    }
    /**
     * Login fore ThirdParty(Weixin , weibo, QQ, etc...)
     */
    public abstract void Login();

}
