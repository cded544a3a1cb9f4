// Stand-in for the Weibo SDK: a share API that logs each post (tag "WeiboStub") and reports success.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                // Always true here, even on a device without Weibo installed.
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
                Log.i("WeiboStub", "share " + request.transaction + " (" + appKey + "): " + request.message.mediaObject.text);
                return true;
            }
        };
    }
}
