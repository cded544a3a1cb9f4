package com.obsavio.litb.LoginUtil;

import android.app.Activity;
import android.os.Handler;

/**
 * This Interface is the Base Factory to Create Different Kind of Login Object.
 */
public interface IFactory {
    /**
     * Only the QQ method returns the concrete type. The Weixin and Weibo methods return the base
     * Login.
     */
    public abstract QQLogin CreateQQLogin( Activity activity, Handler mHandler, Boolean isBIND);
    public abstract Login CreateWeixinLogin( Activity activity, Handler mHandler, Boolean isBIND);
    public abstract Login CreateWeiboLogin( Activity activity, Handler mHandler, Boolean isBIND);

}
