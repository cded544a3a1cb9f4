/*
 * Runs WeChat sign-in or binding in two steps: Login sends a SendAuth request, and onRestart,
 * called when the screen returns, reads the answer WXEntryActivity left in its static
 * kangarooResp. mWaiting ties the two calls together, so an answer is read only after a send went
 * out. A good answer's openId goes to the server as a login, or as a bind when isBind is set. A
 * missing app, a refused send or a bad answer posts what 101 to the handler instead.
 */
package com.obsavio.litb.LoginUtil;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obsavio.litb.request.user.AddBindRequest;
import com.obsavio.litb.request.user.ThirdLoginRequest;
import com.obsavio.litb.ui.activity.BindListActivity;
import com.obsavio.litb.ui.activity.MyKangarooActivity;
import com.obsavio.litb.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in (third type 1). WeChat answers to WXEntryActivity; the screen calls onRestart
 * when the user comes back, which reads that answer.
 */
public class WeixinLogin extends Login {
    public static final String APP_ID = "YOUR_WEIXIN_APP_ID";

    private IWXAPI api;
    /** A request was sent and its answer is not read yet. */
    private boolean mWaiting = false;

    public WeixinLogin(Activity activity, Handler handler, Boolean isBind) {
        super(activity, handler, isBind);
        api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        api.registerApp(APP_ID);
    }

    @Override
    public void Login() {
        if (!api.isWXAppInstalled()) {
            sendFailure();
            return;
        }
        // Clears any earlier answer, so onRestart cannot read one left by a previous attempt.
        WXEntryActivity.kangarooResp = null;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "kangaroo";
        mWaiting = api.sendReq(req);
        if (!mWaiting) {
            sendFailure();
        }
    }

    public void onRestart() {
        if (!mWaiting) {
            return;
        }
        // Reset first, so a second onRestart without a new Login does nothing.
        mWaiting = false;
        BaseResp resp = WXEntryActivity.kangarooResp;
        WXEntryActivity.kangarooResp = null;
        // When no answer arrived, resp is null, which fails the instanceof test and counts as a
        // failure.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            String openId = resp.openId;
            if (!isBind) {
                new ThirdLoginRequest((MyKangarooActivity) activity, openId, 1, "", "", 0, activity).post();
            } else {
                new AddBindRequest((BindListActivity) activity).post(1, openId);
            }
        } else {
            sendFailure();
        }
    }

    private void sendFailure() {
        Message message = new Message();
        message.what = 101;
        mHandler.sendMessage(message);
    }
}
