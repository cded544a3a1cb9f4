package com.obsavio.litb.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.obsavio.litb.LoginUtil.WeixinLogin;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The activity WeChat answers to. It keeps the answer for WeixinLogin and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /** The last answer; WeixinLogin reads and clears it, logging out clears it. */
    public static BaseResp kangarooResp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, WeixinLogin.APP_ID, false);
        // handleIntent returns false when the intent has nothing for the SDK. Then the screen
        // closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled. The screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Overwrites any answer that has not been read yet.
        kangarooResp = resp;
        finish();
    }
}
