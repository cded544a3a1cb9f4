/*
 * Creates the three third-party login handlers from the same activity, result handler and bind
 * flag; the QQ method returns the concrete QQLogin type, while the Weixin and Weibo methods return
 * the Login base type.
 */
package com.obsavio.litb.LoginUtil;

import android.app.Activity;
import android.os.Handler;

import com.obsavio.litb.LoginUtil.WeiboUtil.WeiboLogin;

public class Factory implements IFactory {

    @Override
    public QQLogin CreateQQLogin( Activity activity, Handler mHandler, Boolean isBind) {
        return     new QQLogin( activity, mHandler, isBind);
    }

    @Override
    public Login CreateWeixinLogin( Activity activity, Handler mHandler, Boolean isBind) {
            return  new WeixinLogin(activity, mHandler, isBind);
    }

    @Override
    public Login CreateWeiboLogin(Activity activity, Handler mHandler, Boolean isBind) {
            return  new WeiboLogin(activity,mHandler, isBind);
    }
}
