/*
 * Shows one web page in a WebView, after building its URL from the intent's "url" extra plus query
 * parameters for app version, user id, location, image server and API key. Public methods such as
 * initFunctionLayout and initShareDetail take the object's type, id and share data, then start a
 * background download of the share image. myHandler drives the bottom bar and delayed sharing
 * through message codes: 101 shows the bar and reads favourite state from the local table, 102
 * hides it when a page starts, and 10086 follows the image download and runs a WeChat share that
 * was waiting for it. Request results arrive in onSuccess/onFailure, which update the favourite
 * icon and local table or make the page reload reviews through its getReviews script function.
 * Login and editor screens return through onActivityResult, whose request/result code pairs choose
 * the follow-up step.
 */
package com.obsavio.litb.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavio.litb.R;
import com.obsavio.litb.LoginUtil.Login;
import com.obsavio.litb.application.BoxApplication;
import com.obsavio.litb.base.BaseActivity;
import com.obsavio.litb.database.FavoriteDao;
import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.request.Host;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.request.favorite.FavoriteAddRequest;
import com.obsavio.litb.request.favorite.FavoriteRemoveRequest;
import com.obsavio.litb.request.review.LikeReviewRequest;
import com.obsavio.litb.request.review.ReplyReviewRequest;
import com.obsavio.litb.request.user.DeleteCommentRequest;
import com.obsavio.litb.ui.WebViewInterface.WebAppInterface;
import com.obsavio.litb.ui.view.CommentDialog;
import com.obsavio.litb.ui.view.ReplyDialog;
import com.obsavio.litb.ui.view.ShareDialog;
import com.obsavio.litb.util.AppUtil;
import com.obsavio.litb.util.FileUtil;
import com.obsavio.litb.util.ShareUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LitbWebViewActivity extends BaseActivity implements View.OnClickListener {
	private static final ILogger logger = LoggerFactory.getLogger("LitbWebViewActivity");
	private WebView mWebView = null;

	/**
	 * Taken from the "from" extra and handed to the script bridge; when it is non-empty, leaving
	 * with the back key also opens CityListActivity.
	 */
	private String mFrom = "";

	/**
	 * The first URL with all parameters added; shouldOverrideUrlLoading compares each link's host
	 * against it, and initWebView decides from it whether to add the bridge.
	 */
	protected String mLoadUrl = null;

	private RelativeLayout mFunctionLayout, mReviewLayout, mMoreLayout, mShareLayout, mLikeLayout;

	/**
	 * Object type such as "guide", "detail", "malls" or "brands"; it selects the bar items, the
	 * share text and the favourite type.
	 */
	private String mFromType = "";

	/**
	 * Numeric object id parsed in initFunctionLayout; it keys the favourite table, the favourite
	 * requests and the comment and correction screens.
	 */
	private int mFromId;

	/**
	 * mIslike holds the like state passed to likeReview; onSuccess reads "0" as a new like and any
	 * other value as removing one.
	 */
	private String mShareUrl = "", mShareImg = "", mShareDesc = "", mShareTitle = "", mIslike;

	private FavoriteDao favoriteDao;

	private ImageView mLikeImg;

	private TextView mLikeText;

	private ShareDialog mShareDialog;

	private RelativeLayout mImageErrorLayout;

	/**
	 * Read from the local favourite table on message 101, and only while logged in; the add and
	 * remove successes flip it.
	 */
	private Boolean isFavorite = false;
	private int shareTypeStatus=-1; // share waiting for the image: -1 none, else its WeChat scene

	public View mErrorView;

	public CommentDialog mCommentDialog;

	public ReplyDialog mReplyDialog;

	/**
	 * "0" or "1", chosen by addImageServerPath and sent as the imgServer parameter of every URL
	 * this activity loads.
	 */
	String mImageServer = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to come before setContentView, because Android refuses window
		// features once content is set.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);// 显示进度条
		setContentView(R.layout.activity_common_web);

		mWebView = (WebView) findViewById(R.id.common_webview);
		mFunctionLayout = (RelativeLayout) findViewById(R.id.common_detail_bottom_layout);

		mReviewLayout = (RelativeLayout) findViewById(R.id.common_comment_layout);
		mShareLayout = (RelativeLayout) findViewById(R.id.common_share_layout);
		mLikeLayout = (RelativeLayout) findViewById(R.id.common_favorite_layout);
		mMoreLayout = (RelativeLayout) findViewById(R.id.common_more_layout);

		mReviewLayout.setOnClickListener(this);
		mShareLayout.setOnClickListener(this);
		mLikeLayout.setOnClickListener(this);
		mMoreLayout.setOnClickListener(this);

		mLikeImg = (ImageView) findViewById(R.id.common_favorite_imageview);
		mLikeText = (TextView) findViewById(R.id.common_favorite_textview);
		favoriteDao = new FavoriteDao(LitbWebViewActivity.this);

		mErrorView = findViewById(R.id.common_content_layout_error);
		findViewById(R.id.common_webview_reload).setOnClickListener(this);
		findViewById(R.id.titlebar_back_btn).setOnClickListener(this);

		mLoadUrl = getIntent().getStringExtra("url");
		mFrom = getIntent().getStringExtra("from");
		mImageErrorLayout = (RelativeLayout) findViewById(R.id.image_error_layout);

		if (mLoadUrl != null && !mLoadUrl.startsWith("http")) {
			mLoadUrl = "http://" + mLoadUrl;
		}

		// Each helper first looks for its parameter name as a plain substring anywhere in the URL,
		// so a path that happens to contain "android" or "userid" counts as already having that
		// parameter.
		mLoadUrl = addAndroidVersion(mLoadUrl);
		mLoadUrl = addUserId(mLoadUrl);
		mLoadUrl = addLatitudeLontitude(mLoadUrl);

		// Any URL containing "map" anywhere skips the API key, the same rule
		// shouldOverrideUrlLoading applies.
		if (!mLoadUrl.contains("map")) {
			mLoadUrl = addApikey(mLoadUrl);
		}

		logger.v("url = " + mLoadUrl);

		// Appends imgServer to mLoadUrl, so it has to run after the other parameters and before
		// initWebView loads the URL.
		addImageServerPath();

		// View.post defers the focus request until the view is attached and the current message
		// has finished.
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mWebView.setFocusable(true);
				mWebView.setFocusableInTouchMode(true);
				mWebView.requestFocusFromTouch();
			}
		});
		// After recreation the WebView's history comes from the bundle written in
		// onSaveInstanceState; initWebView and its first load run only on a fresh start.
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		} else {
			initWebView();
		}
	}

	/**
	 * Opens the share dialog straight away while the share image downloads; a WeChat button tapped
	 * before the download ends is held in shareTypeStatus until message 10086 arrives. Setting the
	 * type to "detail" makes the share buttons add the question suffix to the title.
	 */
	public void initShareDetail(String imageurl, String url, String title, String desc) {
		mShareUrl = url;
		mShareImg = imageurl;
		mFromType = "detail";
		mShareTitle = title;
		mShareDesc = desc;
		// Set before the thread starts so a share tapped meanwhile waits; returnBitmap clears it
		// when the download ends.
		imageLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				myBitmap = returnBitmap(mShareImg);
			}
		}).start();
		if (mShareDialog == null)
			mShareDialog = new ShareDialog(LitbWebViewActivity.this);
		mShareDialog.setClickListener(LitbWebViewActivity.this);
		mShareDialog.show();
	}

	/**
	 * fromid must be decimal text: Integer.parseInt turns "12" into 12 and throws
	 * NumberFormatException for text such as "" or "a12".
	 */
	public void initFunctionLayout(String fromtype, String fromid, String shareurl, String title, String desc,
			String image) {
		mFromType = fromtype;
		mFromId = Integer.parseInt(fromid);
		mShareUrl = shareurl;
		mShareImg = image;
		mShareTitle = title;
		mShareDesc = desc;

		imageLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				myBitmap = returnBitmap(mShareImg);
			}
		}).start();
		// Message 101 makes myHandler show the bar and look up the favourite state on the
		// handler's own thread instead of touching views here.
		Message message = new Message();
		message.what = 101;
		myHandler.sendMessage(message);
	}

	/**
	 * When logged out nothing is sent and mIslike keeps its old value.
	 */
	public void likeReview(String reviewid, String islike) {
		if (Login.isLogin()) {
			LikeReviewRequest likeReviewRequest = new LikeReviewRequest(LitbWebViewActivity.this, reviewid);
			likeReviewRequest.post();
			mIslike = islike;
		}
	}

	/**
	 * Runs on the thread that created the activity; codes 101, 102 and 10086 come from
	 * initFunctionLayout/onActivityResult, onPageStarted and returnBitmap.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int id = msg.what;
			switch (id) {
			case 101:

				mFunctionLayout.setVisibility(View.VISIBLE);
				mFunctionLayout.setVisibility(View.VISIBLE);
				// A "guide" page keeps only share and favourite in the bar.
				if (mFromType.equals("guide")) {
					mReviewLayout.setVisibility(View.GONE);
					mMoreLayout.setVisibility(View.GONE);
				}

				// 判断有无收藏
				if (Login.isLogin()) {
					isFavorite = favoriteDao.isFavorite(mFromId, FileUtil.loadString("userid"), mFromType);
				}
				// When logged out the lookup is skipped and the icon reflects whatever isFavorite
				// last held.
				if (isFavorite) {
					// 已收藏
					mLikeImg.setImageResource(R.drawable.detail_share_like_yes);
					mLikeText.setText(getText(R.string.detail_like_yes));
				} else {
					// 未收藏
					mLikeImg.setImageResource(R.drawable.detail_share_like_no);
					mLikeText.setText(getText(R.string.detail_like_no));
				}
				break;
			case 102:
				mFunctionLayout.setVisibility(View.GONE);
				break;
			case 10086:
				// Acts only when a WeChat button was tapped during the download; otherwise 10086
				// changes nothing.
				if (shareTypeStatus != -1) {
					LitbWebViewActivity.this.hideProgresDialog();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Here "detail" gets the text that embeds the title, using the title
							// the button handler may already have suffixed.
							if (mFromType.equals("guide"))
								mShareDesc = "最近好想去购物，刚在袋鼠出境购发现了它，靠谱又实用，各种推荐~";
							else
								mShareDesc = "分享我喜欢的精品店#" + mShareTitle + "#，东西真是太赞啦！小伙伴儿们快来围观~";

							ShareUtil.wechatShare(mShareUrl, mShareTitle, mShareDesc, myBitmap, LitbWebViewActivity.this,
									shareTypeStatus);
							// Reset so the next download's 10086 message does not share a second
							// time.
							shareTypeStatus=-1;
						}
					}).start();
				}
				break;
			default:
				break;
			}
		}
	};

	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			logger.v("override url = " + url);
			// A link between the app's own pages and another site opens in a page of its own, so the
			// script bridge stays with the app's pages.
			if (url.startsWith(Host.getKangarooWebHost()) != mLoadUrl.startsWith(Host.getKangarooWebHost())) {
				startActivity(new Intent(LitbWebViewActivity.this, LitbWebViewActivity.class).putExtra("url", url));
				return true;
			}

			// Cookies are cleared before each in-place navigation, as they are at start and on
			// each back step.
			clearCookie();

			// 缺少经纬度与版本号
			if (!url.contains("latitude") && !url.contains("android")) {
				// An empty location string means no location is known, so only the version is
				// added.
				if (AppUtil.getURlLaLg().equals("")) {
					url = addURLPara(url, "android" + "=" + AppUtil.getAppVersion());
				} else {
					url = addURLPara(url, AppUtil.getURlLaLgWithoutAnd() + "&android" + "=" + AppUtil.getAppVersion());
				}
			}
			// 缺少经纬度，已有版本号
			else if (!url.contains("latitude") && url.contains("android") && !AppUtil.getURlLaLg().equals("")) {
				url = addURLPara(url, AppUtil.getURlLaLgWithoutAnd());
			}
			// 已有经纬度，缺少版本号
			else if (url.contains("latitude") && !url.contains("android")) {
				url = addURLPara(url, "android" + "=" + AppUtil.getAppVersion());
			}

			// 加imgserver
			if (!url.contains("imgServer")) {
				url = addURLPara(url, "imgServer=" + mImageServer);
			}
			// Links are rewritten with the same rules onCreate applies to the first URL.
			if (!url.contains("map")) {
				url = addApikey(url);
			}
			if (!url.contains("userid") && Login.isLogin() && url.startsWith(Host.getKangarooWebHost())) {
				url = addURLPara(url, "userid=" + FileUtil.loadString("userid"));
			}
			// The rewritten URL is loaded here, and returning true stops the WebView from also
			// loading the unmodified link.
			view.loadUrl(url);

			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			logger.v("onpage finish url = " + url);
			// Every finished page makes the WebView visible and closes the progress dialog opened
			// in onPageStarted.
			webViewLoadComplete(view);

			mWebView.setVisibility(View.VISIBLE);
			LitbWebViewActivity.this.hideProgresDialog();

		}

		// The bar is hidden at the start of every page and reappears only when message 101 is sent
		// again.
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Message message = new Message();
			message.what = 102;
			myHandler.sendMessage(message);
			LitbWebViewActivity.this.showProgressDiolog();

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		// Shows the error layout; its reload button hides it again and reloads the page.
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Toast.makeText(LitbWebViewActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			mErrorView.setVisibility(View.VISIBLE);
			LitbWebViewActivity.this.hideProgresDialog();
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			return super.shouldInterceptRequest(view, request);

		}
	};

	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
		}
	};

	/**
	 * Order is clients, bridge, cookie clearing, settings, then the load, so the first request
	 * already goes through mWebViewClient with JavaScript on.
	 */
	private void initWebView() {

		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		// 设置支持Javascript
		WebAppInterface webappinterface = new WebAppInterface(LitbWebViewActivity.this);
		webappinterface.setmFrom(mFrom);
		// Only the app's own pages get the bridge.
		if (mLoadUrl.startsWith(Host.getKangarooWebHost())) {
			mWebView.addJavascriptInterface(webappinterface, "Android");
		}
		clearCookie();

		WebSettings webSettings = mWebView.getSettings();

		webSettings.setJavaScriptEnabled(true);

		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// An empty URL leaves the view blank; nothing is loaded.
		if (!TextUtils.isEmpty(mLoadUrl)) {
			mWebView.loadUrl(mLoadUrl);
		}
	}

	void webViewLoadComplete(WebView wv) {
		wv.clearAnimation();
		wv.clearDisappearingChildren();
		wv.destroyDrawingCache();

	}

	@SuppressLint("NewApi")
	public void clearCookie() {
		CookieSyncManager.createInstance(LitbWebViewActivity.this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
		CookieManager.getInstance().removeAllCookie();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate so the page history survives recreation.
		mWebView.saveState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mWebView != null && mWebView.canGoBack()) {
				clearCookie();
				mWebView.goBack();
			} else {
				finish();
				overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
				if (!(mFrom == null || mFrom.isEmpty())) {
					Intent intent = new Intent(LitbWebViewActivity.this, CityListActivity.class);
					startActivity(intent);
				}
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * One listener serves the bar, title bar and error view, plus the share and reply dialogs,
	 * which receive it through setClickListener and setOnClickListener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			doReply();
			break;
		case R.id.fwd:
			doDelete();
			break;
		case R.id.morecomment:
			mCommentDialog.dismiss();
			doComment();
			break;
		// Like the back key, except that finishing never opens CityListActivity.
		case R.id.titlebar_back_btn:
			if (mWebView != null && mWebView.canGoBack()) {
				clearCookie();
				mWebView.goBack();
			} else {
				finish();
				overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			}
			break;
		case R.id.cancel:
			mShareDialog.dismiss();
			break;
		case R.id.common_share_layout:
			if (mShareDialog == null)
				mShareDialog = new ShareDialog(LitbWebViewActivity.this);
			// 监听器
			mShareDialog.setClickListener(LitbWebViewActivity.this);
			mShareDialog.show();
			break;
		// Moments share: "guide" gets a fixed description, "detail" gets the question suffix once
		// (endsWith stops a second tap stacking it), and any other type gets a description built
		// around the title.
		case R.id.pyq:
			new Thread(new Runnable() {
				@Override
				public void run() {
					mShareDialog.dismiss();
					if (mFromType.equals("guide"))
						mShareDesc = "最近好想去购物，刚在袋鼠出境购发现了它，靠谱又实用，各种推荐~";
					else if (mFromType.equals("detail"))
						mShareTitle = mShareTitle.endsWith("的购物体验如何？") ? mShareTitle : mShareTitle+"的购物体验如何？" ;

					else
						mShareDesc = "分享我喜欢的精品店#" + mShareTitle + "#，东西真是太赞啦！小伙伴儿们快来围观~";

					// While the image is still loading the scene is recorded and a wait message
					// shown, so message 10086 finishes the share; otherwise it goes out now with
					// myBitmap, which is null when the download failed.
					if (imageLoading) {
						shareTypeStatus=SendMessageToWX.Req.WXSceneTimeline;
						mProgress.showMessage("请稍后");
					} else
						ShareUtil.wechatShare(mShareUrl, mShareTitle, mShareDesc, myBitmap, LitbWebViewActivity.this, SendMessageToWX.Req.WXSceneTimeline);
				}
			}).start();
			break;
		// Same steps as the moments share, but to a single chat scene.
		case R.id.weixin:
			new Thread(new Runnable() {
				@Override
				public void run() {
					mShareDialog.dismiss();
					if (mFromType.equals("guide"))
						mShareDesc = "最近好想去购物，刚在袋鼠出境购发现了它，靠谱又实用，各种推荐~";
					else if (mFromType.equals("detail"))
						mShareTitle = mShareTitle.endsWith("的购物体验如何？") ? mShareTitle : mShareTitle+"的购物体验如何？" ;
					else
						mShareDesc = "分享我喜欢的精品店#" + mShareTitle + "#，东西真是太赞啦！小伙伴儿们快来围观~";

					if (imageLoading) {
						shareTypeStatus=SendMessageToWX.Req.WXSceneSession;
						mProgress.showMessage("请稍后");
					} else {
						ShareUtil.wechatShare(mShareUrl, mShareTitle, mShareDesc, myBitmap, LitbWebViewActivity.this, SendMessageToWX.Req.WXSceneSession);
					}
				}
			}).start();
			break;
		// System share sends only title and description, with no image, so it never waits for the
		// download.
		case R.id.qqwb:
			new Thread(new Runnable() {

				@Override
				public void run() {
					mShareDialog.dismiss();
					ShareUtil.SystemShare(LitbWebViewActivity.this, mShareTitle, mShareDesc);
				}
			}).start();

			break;
		case R.id.common_webview_reload:
			mErrorView.setVisibility(View.GONE);
			mWebView.reload();
			break;
		// Logged in: adds or removes according to isFavorite, sending "mall" and "brand" for the
		// plural types while the local table later stores mFromType unchanged. Logged out: the
		// target is saved under the preFavorite keys and login opens with request code 2.
		case R.id.common_favorite_layout:
			if (Login.isLogin()) {
				if (!isFavorite) {
					FavoriteAddRequest request = new FavoriteAddRequest(this);
					if (mFromType.equals("malls")) {
						request.addFavorite(mFromId, "mall");
					} else if (mFromType.equals("brands")) {
						request.addFavorite(mFromId, "brand");
					} else {
						request.addFavorite(mFromId, mFromType);
					}
				} else {
					// 已经收藏 取消收藏
					FavoriteRemoveRequest request = new FavoriteRemoveRequest(this);
					if (mFromType.equals("malls")) {
						request.removeFavorite(mFromId, "mall");
					} else if (mFromType.equals("brands")) {
						request.removeFavorite(mFromId, "brand");
					} else {
						request.removeFavorite(mFromId, mFromType);
					}
				}
			} else {
				FileUtil.saveInt("preFavoriteId", mFromId);
				FileUtil.saveString("preFavoriteType", mFromType);
				AppUtil.jumpLoginForResult(LitbWebViewActivity.this, "fromlitbwebview", 2);
			}

			break;
		// Comments open CommentActivity with code 3, and a result of 3 reloads reviews; logged
		// out, the target is saved under the preComment keys and login opens with code 3.
		case R.id.common_comment_layout:
			if (Login.isLogin()) {
				Intent reviewIntent = new Intent(this, CommentActivity.class);
				reviewIntent.putExtra("objectId", mFromId);
				reviewIntent.putExtra("objectType", mFromType);
				startActivityForResult(reviewIntent, 3);
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			} else {
				FileUtil.saveInt("preCommentId", mFromId);
				FileUtil.saveString("preCommentType", mFromType);
				AppUtil.jumpLoginForResult(LitbWebViewActivity.this, "fromcomment", 3);
			}
			break;
		case R.id.common_more_layout:
			// 跳转到纠错页面
			Intent intent = new Intent(this, ErrorCorrectionActivity.class);
			intent.putExtra("objectId", mFromId);
			intent.putExtra("objectType", mFromType);
			startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is dismissed first; its comment, review id and receiver id are then read from the
	 * same object.
	 */
	public void doReply() {
		mReplyDialog.dismiss();

		String msg = mReplyDialog.getComment();
		ReplyReviewRequest replyReviewRequest = new ReplyReviewRequest(this, mReplyDialog.getReviewID(),
				mReplyDialog.getReciverId(), msg);
		replyReviewRequest.post();
	}

	/**
	 * Three cases: the logged-in author edits the review in CommentActivity, another logged-in
	 * user gets a refusal toast, and a logged-out user goes to MyKangarooActivity with code 3,
	 * whose result 4 calls this again.
	 */
	public void doComment() {
		mCommentDialog.dismiss();
		String userID = FileUtil.loadString("userid");
		if (Login.isLogin() && userID.equals(mCommentDialog.getUserID())) {
			Intent intent = new Intent(LitbWebViewActivity.this, CommentActivity.class);
			intent.putExtra("fromtype", "fromedit");
			intent.putExtra("reviewID", mCommentDialog.getReviewID());
			intent.putExtra("objectType", mCommentDialog.getObjectType());

			startActivity(intent);
		} else if (Login.isLogin() && !userID.equals(mCommentDialog.getUserID())) {
			Toast.makeText(LitbWebViewActivity.this, "无权评论", Toast.LENGTH_LONG).show();
		} else {
			Intent myIntent = new Intent(LitbWebViewActivity.this, MyKangarooActivity.class);
			myIntent.putExtra("fromtype", "fromcommentdialogtoedit");
			startActivityForResult(myIntent, 3);
		}
	}

	/**
	 * Same three cases as doComment; logged out uses request code 1, and a result of 2 calls
	 * doDelete again after login.
	 */
	public void doDelete() {
		mCommentDialog.dismiss();
		String userID = FileUtil.loadString("userid");
		if (Login.isLogin() && userID.equals(mCommentDialog.getUserID())) {
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);

			deleteComment();
		} else if (Login.isLogin() && !userID.equals(mCommentDialog.getUserID())) {
			Toast.makeText(LitbWebViewActivity.this, "无权删除", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(LitbWebViewActivity.this, MyKangarooActivity.class);
			intent.putExtra("fromtype", "fromcommentdialog");
			startActivityForResult(intent, 1);
		}
	}

	public WebView getmWebView() {
		return mWebView;
	}

	/**
	 * Only URLs on the app's host that lack "apikey" get the key added.
	 */
	public String addApikey(String loadurl) {
		if (!loadurl.contains("apikey") && loadurl.startsWith(Host.getKangarooWebHost()))
			loadurl = addURLPara(loadurl, "apikey" + "=" + "YOUR_API_KEY");
		return loadurl;
	}

	/**
	 * Country code "cn" or "zh" picks "0"; any other code or a null one picks "1". The parameter
	 * is appended without first checking for an existing one.
	 */
	public void addImageServerPath() {

		if (BoxApplication.getInstance().latitude == 0) {
			mImageServer = "1";
		}

		// 判断是国内还是国外
		if (BoxApplication.getInstance().contryCode != null) {
			if (BoxApplication.getInstance().contryCode.equals("cn")
					|| BoxApplication.getInstance().contryCode.equals("zh")) // 国内
			{
				mImageServer = "0";
			} else {
				mImageServer = "1";
			}
		} else {
			mImageServer = "1";
		}
		// 当前image地址
		mLoadUrl = addURLPara(mLoadUrl, "imgServer" + "=" + mImageServer);
	}

	// 对url地址添加“？&=”等参数符号
	public String addURLPara(String loadurl, String str) {
		if (loadurl.contains("?")) {
			loadurl = loadurl + "&" + str;
		} else {
			loadurl = loadurl + "?" + str;
		}
		return loadurl;
	}

	// 对url加版本号
	public String addAndroidVersion(String loadUrl) {
		if (!loadUrl.contains("android")) {
			loadUrl = addURLPara(loadUrl, "android" + "=" + AppUtil.getAppVersion());
		}
		return loadUrl;
	}

	// 对url 加 userid
	public String addUserId(String loadUrl) {
		if (!loadUrl.contains("userid") && Login.isLogin() && loadUrl.startsWith(Host.getKangarooWebHost())) {
			loadUrl = addURLPara(loadUrl, "userid=" + FileUtil.loadString("userid"));
		}
		return loadUrl;
	}

	// 对url 加内置经纬度
	public String addLatitudeLontitude(String loadUrl) {
		// Adds AppUtil's location parameters whenever "latitude" is missing, without the
		// empty-location check shouldOverrideUrlLoading makes.
		if (!loadUrl.contains("latitude")) {
			loadUrl = addURLPara(loadUrl, AppUtil.getURlLaLgWithoutAnd());
		}
		return loadUrl;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 delete login, 2 favourite login, 3 comment screen or comment login, 5
		// reply login.
		if (requestCode == 3 && resultCode == 3) {
			mWebView.loadUrl("javascript:getReviews()");
		} else if (requestCode == 1 && resultCode == 2) {
			doDelete();
		} else if (requestCode == 3 && resultCode == 4) {
			doComment();
		} else if (requestCode == 5 && resultCode == 6) {
			showReplyDialog();
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			// The login toggled the pending favourite: the bar shows the local table again.
			myHandler.sendEmptyMessage(101);
		}
	}

	/**
	 * The reply target comes from the preReviewId, preReceiverId and preReceiverName preferences;
	 * the dialog is created once and reused, so the values are reset on every call.
	 */
	public void showReplyDialog() {
		if (mReplyDialog == null) {
			mReplyDialog = new ReplyDialog(LitbWebViewActivity.this);
		}
		String reviewid = FileUtil.loadString("preReviewId");

		String receiverid = FileUtil.loadString("preReceiverId");

		String receivername = FileUtil.loadString("preReceiverName");

		mReplyDialog.setReviewID(reviewid);

		mReplyDialog.setReciverId(receiverid);

		mReplyDialog.setReciverName(receivername);
		Window window = mReplyDialog.getWindow();
		window.setWindowAnimations(R.style.replydialog_anim);
		window.setGravity(Gravity.BOTTOM);
		mReplyDialog.setView(new EditText(LitbWebViewActivity.this));
		mReplyDialog.show();
		mReplyDialog.setOnClickListener(LitbWebViewActivity.this);

		// The hint reads "reply to @name:" when a receiver name is stored, and "reply to:"
		// otherwise.
		if (!TextUtils.isEmpty(receivername)) {
			mReplyDialog.getCommentText().setHint(
					getResources().getString(R.string.text_replyto) + "@" + receivername + ":");
		} else {
			mReplyDialog.getCommentText().setHint(getResources().getString(R.string.text_replyto) + ":");
		}
		mReplyDialog.setCanceledOnTouchOutside(true);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A javascript: URL runs getReviews in the current page, so reviews are refreshed whenever
		// the activity returns to the front.
		mWebView.loadUrl("javascript:getReviews()");
	}

	public void deleteComment() {
		DeleteCommentRequest commentDeleteRequest = new DeleteCommentRequest(LitbWebViewActivity.this,
				mCommentDialog.getObjectType(), mCommentDialog.getReviewID());
		commentDeleteRequest.send();
	}

	@Override
	public void onSuccess(RequestType requestType, Object result) {
		switch (requestType) {

		case TYPE_COMMNET_DELETE:
			this.hideProgresDialog();
			Toast.makeText(LitbWebViewActivity.this, "删除成功", Toast.LENGTH_LONG).show();
			mWebView.loadUrl("javascript:getReviews()");
			break;
		case TYPE_REPLY_REVIEW:
			this.hideProgresDialog();
			mReplyDialog.getCommentText().setText("");
			mWebView.loadUrl("javascript:getReviews()");
			Toast.makeText(LitbWebViewActivity.this, "回复成功", Toast.LENGTH_LONG).show();
			break;

		case TYPE_USER_FAVORITE_ADD:
			mLikeImg.setImageResource(R.drawable.detail_share_like_yes);
			mLikeText.setText(R.string.detail_like_yes);
			isFavorite = true;
			favoriteDao.insert(FileUtil.loadString("userid"), mFromId, mFromType);

			Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
			break;
		case TYPE_USER_FAVORITE_REMOVE:
			mLikeImg.setImageResource(R.drawable.detail_share_like_no);
			mLikeText.setText(R.string.detail_like_no);
			favoriteDao.delete(FileUtil.loadString("userid"), mFromId, mFromType);
			isFavorite = false;
			Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();
			break;
		case TYPE_LIKE_REVIEW:
			mWebView.loadUrl("javascript:getReviews()");
			if (mIslike.equals("0"))
				Toast.makeText(this, "点赞成功", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, "取消点赞", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		this.hideProgresDialog();
		switch (requestType) {

		case TYPE_COMMNET_DELETE:
			Toast.makeText(LitbWebViewActivity.this, "删除失败", Toast.LENGTH_LONG).show();
			break;

		case TYPE_REPLY_REVIEW:
			Toast.makeText(LitbWebViewActivity.this, "回复失败", Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int notifyId = msg.what;
			switch (notifyId) {

			}
		};
	};

	/**
	 * Written by the download thread and read by the share code; null until a download succeeds or
	 * after one fails.
	 */
	private Bitmap myBitmap;
	private boolean imageLoading; // the share image is still downloading

	// 把网络资源解析为Bitmap对象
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
				HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The field is set here as well as by the caller's assignment, so it holds the result
		// before message 10086 is handled.
		myBitmap = bitmap;
		imageLoading = false;
		Message message = new Message();
		message.what = 10086;
		myHandler.sendMessage(message);
		return bitmap;
	}


}
