/*
 * Shows a full-screen popup over an activity, with a blurred snapshot of the screen behind a
 * column of buttons for sharing, adding or removing a favorite, commenting and reporting errors.
 * The constructor or setParams stores the target's type, id and share text and starts a background
 * download of the share image. init sizes the popup to the display and must run before
 * showMoreWindow, which inflates the layout, slides the buttons in and shows the popup. onClick
 * routes taps, favorite requests report back through onSuccess, and a finished download reaches
 * myHandler so that a WeChat share tapped too early is sent then.
 */
package com.obsavio.litb.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavio.litb.R;
import com.obsavio.litb.LoginUtil.Login;
import com.obsavio.litb.database.FavoriteDao;
import com.obsavio.litb.request.RequestResultListener;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.request.favorite.FavoriteAddRequest;
import com.obsavio.litb.request.favorite.FavoriteRemoveRequest;
import com.obsavio.litb.ui.activity.CommentActivity;
import com.obsavio.litb.ui.activity.ErrorCorrectionActivity;
import com.obsavio.litb.ui.activity.LitbWebViewActivity;
import com.obsavio.litb.ui.view.ShareDialog;
import com.obsavio.litb.util.AppUtil;
import com.obsavio.litb.util.FileUtil;
import com.obsavio.litb.util.KickBackAnimator;
import com.obsavio.litb.util.ShareUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MoreWindow extends PopupWindow implements View.OnClickListener, RequestResultListener {
	private String TAG = MoreWindow.class.getSimpleName();
	Activity mContext;
	/**
	 * Display size in pixels, set by init and given to the popup as its own size.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Top of the activity's visible frame, set by init and used as the y offset when the popup is
	 * shown.
	 */
	private int statusBarHeight;
	private LinearLayout clickLayout;
	private RelativeLayout mCloseLayout;
	private RelativeLayout mCloseLayoutBottom;
	private ImageView collectImg;
	private TextView collectText;
	
	/**
	 * Child ids removed from the button column, set only when fromType is "guide"; 0 means nothing
	 * is hidden.
	 */
	private int hideId = 0;
	private int anotherHideId = 0;
	/**
	 * Parsed from the string id given to the constructor or setParams, then sent with favorite
	 * requests, comment and error-report intents, and saved before a login redirect.
	 */
	private int objectId;
	private String objectType;
	private String mUserId;
	
	/**
	 * Filled from FavoriteDao in showMoreWindow, and only when logged in; onSuccess flips it after
	 * each add or remove.
	 */
	private boolean isCollected = false;

	private ShareDialog mShareDialog;
	/**
	 * mBitmap is the decor view's drawing cache; overlay is the blurred copy that blur returns
	 * until setParams clears it.
	 */
	private Bitmap mBitmap = null;
	private Bitmap overlay = null; 
	private String shareUrl = "";
	private String shareTitle = "";
	private String shareDesc = "";
	private String imageUrl = "";
	/**
	 * The share waiting for the image: its WeChat scene (a friend or Moments), -1 none. It is read when
	 * the image download finishes, then reset to -1.
	 */
	private int shareTypeStatus = -1;
	/**
	 * Downloaded share image, written by a background thread; null when the download or decoding
	 * failed.
	 */
	private Bitmap myBitmap;
	private boolean imageLoading; // the share image is still downloading
	
	/**
	 * A fromType of "guide" hides the error-report and comment buttons. objectId must be a decimal
	 * integer string or Integer.parseInt throws, and shareUrl must not be null because it is
	 * trimmed. The download starts at once, so imageLoading stays true until returnBitmap ends.
	 */
	public MoreWindow(Activity context, String fromType, String shareUrl, String title, String desc, String imageUrl, String objectId) {
		if (fromType.equals("guide")) {
			this.hideId = R.id.more_share_error_img_new_layout;
			this.anotherHideId = R.id.more_comment_layout;
		}
		this.objectType = fromType;
		this.shareUrl = shareUrl.trim();
		this.shareTitle = title;
		this.shareDesc = desc;
		this.imageUrl = imageUrl;
		final String myUrl= imageUrl;
		this.objectId = Integer.parseInt(objectId);
		mContext = context;
		imageLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				myBitmap = returnBitmap(myUrl);
			}
		}).start();
	}
	
	/** 
     * 重新设置参数
     */  
    public void setParams(Activity context, String fromType, String shareUrl, String title, String desc, String imageUrl, String objectId) {  
		if (fromType.equals("guide")) {
			this.hideId = R.id.more_share_error_img_new_layout;
			this.anotherHideId = R.id.more_comment_layout;
		}
		this.objectType = fromType;
		this.shareUrl = shareUrl.trim();
		this.shareTitle = title;
		this.shareDesc = desc;
		this.imageUrl = imageUrl;
		final String myUrl= imageUrl;
		this.objectId = Integer.parseInt(objectId);
		mContext = context;
		overlay = null; // the snapshot is taken again for the screen as it is now
		imageLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				myBitmap = returnBitmap(myUrl);
			}
		}).start();
    }
    
    /**
     * Must run before showMoreWindow: it sets statusBarHeight for showAtLocation and makes the
     * popup as large as the display.
     */
    public void init() {
		//获取状态栏高度
		Rect frame = new Rect();
		mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;

		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		this.setWidth(mWidth);
		this.setHeight(mHeight);
	}
    /**
     * 进行毛玻璃效果，结果会被缓存
     */
	private Bitmap blur() {
		// The cached result is reused on every later show until setParams sets overlay to null.
		if(null != overlay)
			return overlay;
		long startMs = System.currentTimeMillis();
		//获取当前Activity的View
		View view = mContext.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache(true);
		mBitmap = view.getDrawingCache();
		
		float scaleFactor = 8;
		float radius = 10;
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		 
		overlay = Bitmap.createBitmap((int) (width / scaleFactor), (int) (height / scaleFactor), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		// Scaling the canvas lets drawBitmap at 0,0 fit the whole screen into the small bitmap.
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(mBitmap, 0, 0, paint);
		overlay = FastBlur.doBlur(overlay, (int) radius, true);
	
		Log.i(TAG, "blur time is:" + (System.currentTimeMillis() - startMs));  
		return overlay;
	}
	
	/**
	 * v is only the anchor that showAtLocation needs; the popup itself is placed by gravity and
	 * offset.
	 */
	public void showMoreWindow(View v) {
		RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.more_window, null);
		this.setContentView(contentView);
		mCloseLayout = (RelativeLayout) contentView.findViewById(R.id.pop_more_close_layout);
		mCloseLayout.setOnClickListener(this);
		mCloseLayoutBottom = (RelativeLayout) contentView.findViewById(R.id.pop_more_close_layout_bottom);
		mCloseLayoutBottom.setOnClickListener(this);
		clickLayout = (LinearLayout) contentView.findViewById(R.id.more_click_layout);
		ImageView closeImg = (ImageView) contentView.findViewById(R.id.pop_more_close_img);
		if (hideId != 0) {
			clickLayout.findViewById(hideId).setVisibility(View.GONE);
		}
		if (anotherHideId != 0) {
			clickLayout.findViewById(anotherHideId).setVisibility(View.GONE);
		}
		
		collectImg = (ImageView) contentView.findViewById(R.id.more_collect_img);
		collectText = (TextView) contentView.findViewById(R.id.more_collect_text);
		
		//show collected?
		FavoriteDao favoriteDao = new FavoriteDao(mContext);
		//获取userid
		if(Login.isLogin()) {
			this.mUserId = FileUtil.loadString("userid");
			isCollected = favoriteDao.isFavorite(objectId, mUserId, objectType);
		}
		if (isCollected) { 
			collectImg.setImageResource(R.drawable.share_hasdapian_icon);
			collectText.setText(R.string.collected);
		}
		
		//后台加载分享图片
		final String myUrl = imageUrl;
		// Each show starts another download and marks the image as loading, so share taps wait for
		// this download.
		imageLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				myBitmap = returnBitmap(myUrl);
			}
		}).start();
			
		closeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MoreWindow.this.isShowing()) {
					closeAnimation(clickLayout);
				}
			}
		});
		// The buttons are hidden now and revealed by delayed posts, so they slide in after the
		// popup appears.
		showAnimation(clickLayout);
		// blur runs before the popup is shown, so the snapshot is the activity's screen and not
		// the popup.
		setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), blur()));
		setOutsideTouchable(true);
		setFocusable(true);

		this.showAtLocation(v, Gravity.BOTTOM, 0, statusBarHeight);
	}

	/**
	 * Each child that is not hidden is made invisible, then slides in from 600 px to the right;
	 * child i starts after i*50 ms, so the fourth child (i = 3) starts at 150 ms. Every child,
	 * hidden ones too, gets this as its click listener, which is how button taps reach onClick.
	 */
	private void showAnimation(ViewGroup layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			final View child = layout.getChildAt(i);
			child.setOnClickListener(this);
			if (child.getId() == hideId || child.getId() == anotherHideId) {
				continue; //继续下一个循环
			}
			
			child.setVisibility(View.INVISIBLE);
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					child.setVisibility(View.VISIBLE);
					ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child, "translationX", 600f, 0f);
					fadeAnim.setDuration(300);
					KickBackAnimator kickAnimator = new KickBackAnimator();
					kickAnimator.setDuration(150);
					fadeAnim.setEvaluator(kickAnimator);
					fadeAnim.start();
				}
			}, i * 50);

		}
	}

	/**
	 * Children leave in reverse order: child i starts after (count - i - 1)*30 ms, so with 5
	 * children the delays are 120, 90, 60, 30 and 0 ms. Each slides 600 px right over 200 ms and
	 * turns invisible at the end. dismiss is posted once per animated child, each time with the
	 * same count*30 + 80 ms delay (230 ms with 5 children).
	 */
	private void closeAnimation(ViewGroup layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			final View child = layout.getChildAt(i);
			child.setOnClickListener(this);
			if (child.getId() == hideId || child.getId() == anotherHideId) {
				continue; //继续下一个循环
			}
			
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					child.setVisibility(View.VISIBLE);
					ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child, "translationX", 0f, 600f);
					fadeAnim.setDuration(200);
					KickBackAnimator kickAnimator = new KickBackAnimator();
					kickAnimator.setDuration(100);
					fadeAnim.setEvaluator(kickAnimator);
					fadeAnim.start();
					fadeAnim.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationCancel(Animator animation) {}
						@Override
						public void onAnimationEnd(Animator animation) {
							child.setVisibility(View.INVISIBLE);
						}
						@Override
						public void onAnimationRepeat(Animator animation) {}
						@Override
						public void onAnimationStart(Animator animation) {}
					});
				}
			}, (layout.getChildCount() - i - 1) * 30);// delay

			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			}, layout.getChildCount() * 30 + 80);// delay

		}
	}

	/**
	 * Handler() binds to the looper of the thread that constructs the window, so messages from the
	 * download thread are handled on that thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 101:
				mShareDialog.dismiss();
				closeAnimation(clickLayout);
				break;
			// returnBitmap posts this after every download, successful or not; with no pending
			// share it does nothing.
			case 10086:	
				// A share asked for before the image was ready is sent here.
				if (shareTypeStatus != -1) {
					((LitbWebViewActivity)mContext).hideProgresDialog();
					new Thread(new Runnable() {
						@Override
						public void run() {
							//分享的内容
							if (objectType.equals("guide")) {
								shareDesc = "最近好想去购物，刚在环球好物发现了它，靠谱又实用，各种推荐~";
							} else {
								shareDesc = "分享我喜欢的精品店#" +shareTitle+ "#，东西真是太赞啦！小伙伴儿们快来围观~";
							}
							ShareUtil.wechatShare(shareUrl, shareTitle, shareDesc, myBitmap, mContext, shareTypeStatus);
							// Reset after sending so a later download message does not send the
							// share again.
							shareTypeStatus = -1;
						}
					}).start();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pop_more_close_layout:
		case R.id.pop_more_close_layout_bottom:
			closeAnimation(clickLayout);
			break;
		case R.id.cancel:
			mShareDialog.dismiss();
			break;
		case R.id.qqwb:
			new Thread(new Runnable() {
				@Override
				public void run() {
					mShareDialog.dismiss();
					closeAnimation(clickLayout);
					ShareUtil.SystemShare(mContext, shareTitle, shareDesc);
				}
			}).start();
			break;
		// If the image is still downloading, only the scene is recorded and a wait message shown;
		// the 10086 case in myHandler sends the share when returnBitmap finishes. Otherwise the
		// share goes out now with myBitmap.
		case R.id.pyq:
			new Thread(new Runnable() {
				@Override
				public void run() {
					mShareDialog.dismiss();
					closeAnimation(clickLayout);
					//分享的内容
					if (objectType.equals("guide")) {
						shareDesc = "最近好想去购物，刚在环球好物发现了它，靠谱又实用，各种推荐~";
					} else {
						shareDesc = "分享我喜欢的精品店#" +shareTitle+ "#，东西真是太赞啦！小伙伴儿们快来围观~";
					}
					if (imageLoading) {
						shareTypeStatus = SendMessageToWX.Req.WXSceneTimeline;
						((LitbWebViewActivity)mContext).mProgress.showMessage("请稍后");;
					} else {
						ShareUtil.wechatShare(shareUrl, shareTitle, shareDesc, myBitmap, mContext, SendMessageToWX.Req.WXSceneTimeline);
					}
				}
			}).start();
			break;
		// Same flow as pyq, but sends to a single chat.
		case R.id.weixin:
			new Thread(new Runnable() {
				@Override
				public void run() {
					mShareDialog.dismiss();
					closeAnimation(clickLayout);
					//分享的内容
					if (objectType.equals("guide")) {
						shareDesc = "最近好想去购物，刚在环球好物发现了它，靠谱又实用，各种推荐~";
					} else {
						shareDesc = "分享我喜欢的精品店#" +shareTitle+ "#，东西真是太赞啦！小伙伴儿们快来围观~";
					}
					
					if (imageLoading) {
						shareTypeStatus = SendMessageToWX.Req.WXSceneSession;
						((LitbWebViewActivity)mContext).mProgress.showMessage("请稍后");;
					} else {
						ShareUtil.wechatShare(shareUrl, shareTitle, shareDesc, myBitmap, mContext, SendMessageToWX.Req.WXSceneSession);
					}
				}
			}).start();
			break;
		case R.id.more_share_img_layout:
			// 分享
			mShareDialog = new ShareDialog(mContext);
			mShareDialog.setClickListener(this);
			mShareDialog.show();
			break;
		// When logged in, the request follows isCollected. The server gets "mall" or "brand" for
		// the plural local types, while onSuccess stores objectType unchanged in FavoriteDao. When
		// logged out, the id and type are saved and login opens with request code 2.
		case R.id.more_collect_layout:
			if (Login.isLogin()) { 
				if (!isCollected) {  //表明尚未被收藏
					FavoriteAddRequest favoriteAddRequest = new FavoriteAddRequest(this);
					if (objectType.equals("malls"))
						favoriteAddRequest.addFavorite(objectId, "mall"); //借助中转 直接发送mall给服务端
					else if (objectType.equals("brands")) 
						favoriteAddRequest.addFavorite(objectId, "brand"); //借助中转 直接发送brand给服务端
					else 
						favoriteAddRequest.addFavorite(objectId, objectType);
				} else { //表明已经被收藏了
					FavoriteRemoveRequest favoriteRemoveRequest = new FavoriteRemoveRequest(this);
					if (objectType.equals("malls")) 
						favoriteRemoveRequest.removeFavorite(objectId, "mall"); //借助中转 直接发送mall给服务端
					else if (objectType.equals("brands"))
						favoriteRemoveRequest.removeFavorite(objectId, "brand"); //借助中转 直接发送brand给服务端
					else
						favoriteRemoveRequest.removeFavorite(objectId, objectType);
				}
			} else { //跳转到登录界面进行登录就好了
				FileUtil.saveInt("preFavoriteId", objectId);
				FileUtil.saveString("preFavoriteType", objectType);
				
				closeAnimation(clickLayout);
				AppUtil.jumpLoginForResult(mContext, "fromlitbwebview", 2);
			}
			break;
		// Opens CommentActivity for result code 3 when logged in; otherwise saves the target and
		// opens login with code 3.
		case R.id.more_comment_layout:
			closeAnimation(clickLayout);
			if (Login.isLogin()) { 
				Intent intent = new Intent(mContext, CommentActivity.class);
				intent.putExtra("objectId", objectId);
				intent.putExtra("objectType", objectType);
				mContext.startActivityForResult(intent, 3);
				//外加一个进入效果
				mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else { //打算跳转到登录界面
				FileUtil.saveInt("preCommentId", objectId);
				FileUtil.saveString("preCommentType", objectType);
				
				closeAnimation(clickLayout);
				AppUtil.jumpLoginForResult(mContext, "fromcomment", 3);
			}
			break;
		case R.id.more_share_error_img_new_layout:
			closeAnimation(clickLayout);
			Intent intent = new Intent(mContext, ErrorCorrectionActivity.class);
			intent.putExtra("objectId", objectId);
			intent.putExtra("objectType", objectType);
			mContext.startActivity(intent);
			mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			
			break;	
		default:
			break;
		}
	}

	//其实就是执行取消收藏 & 收藏品
	@Override
	public void onSuccess(RequestType requestType, Object result) {
		// Both cases update the icon and label, mirror the change in FavoriteDao using the mUserId
		// read in showMoreWindow, toast, and close the popup.
		switch (requestType) {
		case TYPE_USER_FAVORITE_ADD: //表明添加成功
			collectImg.setImageResource(R.drawable.share_hasdapian_icon);
			collectText.setText(R.string.collected);
			isCollected = true;
			
			FavoriteDao favoriteDao = new FavoriteDao(mContext);
			favoriteDao.insert(mUserId, objectId, objectType);
			Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
			
			closeAnimation(clickLayout);
			break;
		case TYPE_USER_FAVORITE_REMOVE: //表明移除成功
			collectImg.setImageResource(R.drawable.share_diandapian_icon);
			collectText.setText(R.string.collect);
			
			FavoriteDao favoriteDao1 = new FavoriteDao(mContext);
			favoriteDao1.delete(mUserId, objectId, objectType);
			isCollected = false;
			Toast.makeText(mContext, "取消收藏", Toast.LENGTH_SHORT).show();
			
			closeAnimation(clickLayout);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		
	}
	
	/**
	 * Runs on a background thread: it fetches url over HTTP and decodes the body. A malformed url,
	 * an I/O error or an undecodable stream leaves the result null. Either way it stores the
	 * result, clears imageLoading and posts 10086, so a waiting share is sent even without an
	 * image.
	 */
	private Bitmap returnBitmap(String url) {  
		URL fileUrl = null;  
		Bitmap bitmap = null;    
		try {  
			fileUrl = new URL(url);  
		} catch (MalformedURLException e) {  
			e.printStackTrace();  
		}    
		try {  
			if (fileUrl != null) {
				HttpURLConnection conn = (HttpURLConnection) fileUrl  
				.openConnection();  
				conn.setDoInput(true);  
				conn.connect();  
				InputStream is = conn.getInputStream();   
				bitmap = BitmapFactory.decodeStream(is);    
				is.close();  
			}
		} catch (IOException e) {  
			e.printStackTrace();  
		}    
		// myBitmap is set before imageLoading is cleared, so a tap that sees loading finished also
		// sees the image.
		myBitmap = bitmap;
		imageLoading = false;
		Message message = new Message();
		message.what = 10086;
		myHandler.sendMessage(message);
		
		return bitmap;   
	} 
}
