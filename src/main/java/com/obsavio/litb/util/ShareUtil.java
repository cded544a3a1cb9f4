package com.obsavio.litb.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.obsavio.litb.LoginUtil.WeixinLogin;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareUtil {
	private static final int THUMB_SIZE = 150;

	/**
	 * Shares a web page to WeChat: scene SendMessageToWX.Req.WXSceneSession a friend,
	 * WXSceneTimeline the moments. The bitmap (may be null)
	 * becomes the thumbnail.
	 */
	public static void wechatShare(String url, String title, String desc, Bitmap bitmap, Activity activity, int scene) {
		// A client is created and registered with the app id on every call.
		final IWXAPI api = WXAPIFactory.createWXAPI(activity, WeixinLogin.APP_ID, true);
		api.registerApp(WeixinLogin.APP_ID);

		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = desc;
		if (bitmap != null) {
			// The width is fixed at 150 and the aspect ratio is kept, so 600x400 becomes 150x100.
			// Math.max guards against a zero width and a height that rounds to 0.
			int height = Math.max(1, THUMB_SIZE * bitmap.getHeight() / Math.max(1, bitmap.getWidth()));
			msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, height, true));
		}

		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The time stamp gives each request its own transaction.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		// Callers run this on worker threads; WeChat is started from the main thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				api.sendReq(req);
			}
		});
	}

	/**
	 * The system share sheet with the title and text.
	 */
	public static void SystemShare(final Activity activity, String title, String desc) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, desc);
		// The chooser is built here and started on the main thread, like the WeChat request.
		final Intent chooser = Intent.createChooser(intent, title);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.startActivity(chooser);
			}
		});
	}
}
