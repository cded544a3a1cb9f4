/*
 * Shares plain text to Weibo through the Weibo share SDK. registSina must be called first: it
 * creates sinaAPI, shows a toast when the Weibo client is missing, and registers the app.
 * shareText then wraps the text in a message and sends it with a time-stamped transaction id.
 */
package com.obsavio.litb.LoginUtil.WeiboUtil;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.obsavio.litb.R;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class SinaShareManager {
    /** 注册到新浪微博的应用的appKey*/
    private String sinaAppKey = "YOUR_WEIBO_APP_KEY";
    /**
     * Stays null until registSina runs with a non-empty key; shareText dereferences it, so calling
     * shareText first throws.
     */
    private IWeiboShareAPI sinaAPI = null;

    public void registSina(Activity context) {
        // The missing-client toast does not stop creation or registration of the API.
        if (!TextUtils.isEmpty(sinaAppKey)) {
            sinaAPI = WeiboShareSDK.createWeiboAPI(context, sinaAppKey);
            //检查是否安装微博客户端
            checkSinaVersion(context);
            //将应用注册到微博
            sinaAPI.registerApp();
        }
    }

    //分享到新浪微博
    public void shareText(Activity context, String shareContent) {
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = getTextObj(shareContent);

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = buildTransaction("sinatext");
        request.message = weiboMessage;

        sinaAPI.sendRequest(context, request);
    }

    private TextObject getTextObj(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    //检测是否安装新浪微博手机客户端
    private void checkSinaVersion(Context context) {
        boolean isInstalledWeibo = sinaAPI.isWeiboAppInstalled();
        if (!isInstalledWeibo) {
            Toast.makeText(context, context.getString(R.string.weibosdk_demo_toast_weibo_not_installed), Toast.LENGTH_LONG).show();
        }
    }

    private String buildTransaction(final String type) {
        // Appends the current milliseconds to the type, e.g. sinatext at 12345 ms gives
        // sinatext12345; a null type gives just 12345.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
