// Stand-in for the WeChat SDK: sendReq answers for the local WeChat account by starting <package>.wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Unlike the WeChat SDK, which opens WeChat, this starts the app's own
                // WXEntryActivity at once with a success answer and fixed code and openId.
                String pkg = context.getPackageName();
                Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("wx_errCode", BaseResp.ErrCode.ERR_OK)
                        .putExtra("wx_transaction", req.transaction);
                if (req instanceof SendAuth.Req) {
                    intent.putExtra("wx_type", "auth").putExtra("wx_code", "wx-code-3001")
                            .putExtra("wx_openId", "wx-openid-3001").putExtra("wx_state", ((SendAuth.Req) req).state);
                } else if (req instanceof SendMessageToWX.Req) {
                    SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                    String url = share.message.mediaObject instanceof WXWebpageObject
                            ? ((WXWebpageObject) share.message.mediaObject).webpageUrl : "";
                    Log.i("WXStub", "share to scene " + share.scene + ": " + share.message.title + " / "
                            + share.message.description + " " + url);
                    // The share travels with the answer, so what was shared can be read from the intent.
                    intent.putExtra("wx_type", "share").putExtra("wx_scene", share.scene)
                            .putExtra("wx_title", share.message.title).putExtra("wx_url", url);
                } else {
                    return false;
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Only intents made by this stub's sendReq are read here, through their wx_
                // extras; other intents give false.
                String type = intent == null ? null : intent.getStringExtra("wx_type");
                BaseResp resp;
                if ("auth".equals(type)) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("wx_code");
                    auth.state = intent.getStringExtra("wx_state");
                    auth.openId = intent.getStringExtra("wx_openId");
                    resp = auth;
                } else if ("share".equals(type)) {
                    resp = new SendMessageToWX.Resp();
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra("wx_errCode", BaseResp.ErrCode.ERR_OK);
                resp.transaction = intent.getStringExtra("wx_transaction");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
