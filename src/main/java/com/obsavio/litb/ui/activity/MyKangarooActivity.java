/*
 * Shows a user profile screen in one of three modes, chosen by the "fromtype" intent extra:
 * another user's profile (a header, a WebView page and a follow button), the signed-in user's own
 * center, or a login panel offering QQ, Weibo and Weixin sign-in. Server requests call back into
 * onSuccess and onFailure, keyed by RequestType, and TYPE_USERCENTER_GET fills the header through
 * updateOtherUser or updateUserInfo. Login helpers made by iFactory report progress through
 * mHandler messages, and the QQ and Weibo helpers also report through onActivityResult. After a
 * third-party login succeeds, the user is saved to FileUtil storage. Then, depending on fromType,
 * a pending favorite or comment action is replayed, the screen finishes with a result code, or the
 * profile is refreshed. State shared across these flows lives in pageUser, fromType, mLogin and
 * FileUtil keys such as "userid", "preFavoriteId" and "beforeType".
 */
package com.obsavio.litb.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavio.litb.R;
import com.obsavio.litb.LoginUtil.Factory;
import com.obsavio.litb.LoginUtil.IFactory;
import com.obsavio.litb.LoginUtil.Login;
import com.obsavio.litb.LoginUtil.LoginResult;
import com.obsavio.litb.LoginUtil.QQLogin;
import com.obsavio.litb.LoginUtil.WeiboUtil.WeiboLogin;
import com.obsavio.litb.LoginUtil.WeixinLogin;
import com.obsavio.litb.base.BaseActivity;
import com.obsavio.litb.database.FavoriteDao;
import com.obsavio.litb.database.FollowingDao;
import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.model.Bind;
import com.obsavio.litb.model.UserInfo;
import com.obsavio.litb.request.Host;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.request.favorite.FavoriteAddRequest;
import com.obsavio.litb.request.favorite.FavoriteRemoveRequest;
import com.obsavio.litb.request.follow.AddFollowingRequest;
import com.obsavio.litb.request.follow.FollowingListRequest;
import com.obsavio.litb.request.user.GetUserCenterRequest;
import com.obsavio.litb.ui.WebViewInterface.WebAppInterface;
import com.obsavio.litb.ui.widget.CircleImageView;
import com.obsavio.litb.util.AppUtil;
import com.obsavio.litb.util.FileUtil;
import com.obsavio.litb.util.ImageLoader;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.Tencent;

public class MyKangarooActivity extends BaseActivity {
	private static final ILogger log = LoggerFactory
			.getLogger("MyKangarooActivity");

	/**
	 * Set once in onCreate from the "fromtype" extra and compared against fixed strings to pick
	 * the layout and the steps that follow a login.
	 */
	private String fromType;

	public static String TESTURL = "http://192.168.160.186:8090/profile/";
	private ImageView mBack;
	private ImageView mRight;
	private CircleImageView mUserImage;
	private TextView mUserName;
	private LinearLayout mLoginLayout;
	private RelativeLayout mUserInfoLayout;
	private RelativeLayout mUserCenter;
	private RelativeLayout mMyReview;
	private RelativeLayout mCollectGuide;
    private ImageView qqbindImg;
    private ImageView wxbindImg;
    private ImageView wbbindImg;
	private RelativeLayout mCollectShop;
	private RelativeLayout mSettingLayout;
	private ImageView mWeixinLogin;
	private ImageLoader mImageLoader;
	private String name;
	private String imageURL;
	private WebView mWebView;
	/**
	 * Profile owner; its uid is set before each user-center request, and the whole object is
	 * replaced by every TYPE_THIRD_LOGIN and TYPE_USERCENTER_GET result, so later follow and
	 * favorite checks use the latest server copy.
	 */
	private UserInfo pageUser;
	private TextView followerCount;
	private TextView followingCount;
    public RelativeLayout mFriendArea;
    public RelativeLayout mBindAccount;
    public RelativeLayout mFindFriends;
	private FollowingDao mFollowingDao;
	public LinearLayout mFollowingLayout;
	public LinearLayout mFollowerLayout;

	/**
	 * Appended as "imgServer=" to every URL the WebView hands off; nothing in this class assigns
	 * it, so the parameter goes out with an empty value.
	 */
	String mImageServer = "";
	/**
	 * Creates the QQ, Weibo and Weixin login helpers in onClick, each wired to mHandler for its
	 * results.
	 */
	IFactory iFactory = new Factory();
	public TextView mFollowBtn;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_my_kangaroo);
		findViewById(R.id.items_login_qq).setOnClickListener(this);
		findViewById(R.id.items_login_wb).setOnClickListener(this);
		mBack = (ImageView) findViewById(R.id.header_bar_return);
		mBack.setOnClickListener(this);
		mRight = (ImageView) findViewById(R.id.header_bar_right);
		mRight.setOnClickListener(this);
		mUserImage = (CircleImageView) findViewById(R.id.items_user_image);
		mUserName = (TextView) findViewById(R.id.items_user_name);
		mUserName.getPaint().setFakeBoldText(true);
		mRight.setVisibility(View.GONE);
		// The caller must supply this extra, since every branch below calls equals on it.
		fromType = getIntent().getStringExtra("fromtype");
		if (!fromType.equals("fromcitylist")) {
			mBack.setImageResource(R.drawable.ic_gesture_back);
		}
		mLoginLayout = (LinearLayout) findViewById(R.id.login);
		mUserInfoLayout = (RelativeLayout) findViewById(R.id.header_bg);
		mWeixinLogin = (ImageView) findViewById(R.id.items_login_wx);
		mWeixinLogin.setOnClickListener(this);
		mImageLoader = new ImageLoader(this);
		mUserCenter = (RelativeLayout) findViewById(R.id.user_info);
		mMyReview = (RelativeLayout) findViewById(R.id.items_review);
		mCollectGuide = (RelativeLayout) findViewById(R.id.items_guide);
		mCollectShop = (RelativeLayout) findViewById(R.id.items_shop);
        wxbindImg = (ImageView)findViewById(R.id.wxbind);
        qqbindImg=(ImageView)findViewById(R.id.qqbind);
        wbbindImg=(ImageView)findViewById(R.id.wbbind);
		mSettingLayout = (RelativeLayout) findViewById(R.id.items_settings);
		mWebView = (WebView) findViewById(R.id.userinfo_webview);
		mFollowBtn = (TextView) findViewById(R.id.user_follow_btn);
        mFriendArea= (RelativeLayout) findViewById(R.id.area_friend);
        mBindAccount=(RelativeLayout)findViewById(R.id.items_bind);
        mFindFriends=(RelativeLayout)findViewById(R.id.find_friend);
		mFollowingLayout = (LinearLayout) findViewById(R.id.user_following_area);
		mFollowerLayout = (LinearLayout) findViewById(R.id.user_follower_area);
		pageUser = new UserInfo();
		mFollowingDao = new FollowingDao(this);
		// Another user's profile: the header and WebView are shown, the login panel is hidden, and
		// the id from "OtherUserId" is fetched; onSuccess hides the progress dialog again.
		if (fromType.equals("fromotheruser")) {
			mUserInfoLayout.setVisibility(View.VISIBLE);
			mLoginLayout.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			String otherId = getIntent().getStringExtra("OtherUserId");
			pageUser.uid = otherId;
			getUserCenter(otherId);
			showProgressDiolog();
		} else {
			// Own profile: the uid comes from the stored "userid", and the settings row and the
			// right header button (find friends) are enabled.
			if (Login.isLogin()) {
				mUserInfoLayout.setVisibility(View.VISIBLE);
				mLoginLayout.setVisibility(View.GONE);
				mUserCenter.setVisibility(View.VISIBLE);
				mSettingLayout.setOnClickListener(this);
				mRight.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
				pageUser.uid = FileUtil.loadString("userid");
				getUserCenter(pageUser.uid);
				showProgressDiolog();
			} else {
				resetUnloginUI();
			}
		}
	}

	/**
	 * The result arrives in onSuccess as TYPE_USERCENTER_GET, or in onFailure.
	 */
	private void getUserCenter(String userId) {
		GetUserCenterRequest request = new GetUserCenterRequest(this, userId);
		request.send();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Built for every click, but only the review, guide, shop and friend cases put a "url"
		// extra and start it.
		Intent webIntent;   // for my review and my gudie page
		webIntent = new Intent(this, LitbWebViewActivity.class);
		switch (id) {
		// mLogin is kept so that onActivityResult and onRestart can pass callbacks to the same
		// helper that started the sign-in.
		case R.id.items_login_qq:
			showProgressDiolog();
			mLogin = iFactory.CreateQQLogin(this, mHandler, false);
			mLogin.Login();
			break;
		case R.id.items_login_wb:
			showProgressDiolog();
			mLogin = iFactory.CreateWeiboLogin(this, mHandler, false);
			mLogin.Login();
			break;
		case R.id.items_login_wx:
			showProgressDiolog();
			mLogin = iFactory.CreateWeixinLogin(this, mHandler, false);
			mLogin.Login();
			break;
		// Saving -1 marks that no earlier tab should be reactivated when onRestart reads
		// "beforeType".
		case R.id.header_bar_return:
			finish();
			overridePendingTransition(2130968593, 2130968594);
			FileUtil.saveInt("beforeType", -1);
			break;
		case R.id.header_bar_right:
			Intent intent = new Intent(this, FindFriendsActivity.class);
			startActivity(intent);
			break;
		// When logged out, a second instance of this screen opens in "fromotherInfo" mode with
		// request code 1. After its login succeeds it finishes with result 2, and onActivityResult
		// here then posts the follow.
		case R.id.user_follow_btn:
			if (Login.isLogin()) {
				String otherId = getIntent().getStringExtra("OtherUserId");
				addFollowing(otherId);
			} else {
				intent = new Intent(this, MyKangarooActivity.class);
				intent.putExtra("fromtype", "fromotherInfo");
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.items_bind:
			intent=new Intent(this, BindListActivity.class);
			startActivity(intent);
			break;
		// The tag holds pageUser.uid, set in updateUserInfo, so the list opens only when the shown
		// profile is the stored own user.
		case R.id.user_following_area:
			intent = new Intent(this, FollowingListActivity.class);
			String uid = (String) v.getTag();
			if (uid.equals(FileUtil.loadString("userid"))) {
				startActivity(intent);
			}
			break;
		case R.id.user_follower_area:
			intent = new Intent(this, FollowerListActivity.class);
			uid = (String) v.getTag();
			if (uid.equals(FileUtil.loadString("userid"))) {
				startActivity(intent);
			}
			break;
		case R.id.items_review:
			webIntent.putExtra("url", Host.getKangarooWebHost() + "profile/"
					+ FileUtil.loadString("userid") + "/reviews/");
			startActivity(webIntent);
			break;
		case R.id.items_guide:
			webIntent.putExtra("url", Host.getKangarooWebHost() + "profile/"
					+ FileUtil.loadString("userid") + "/guide/");
			startActivity(webIntent);
			break;
		case R.id.items_shop:
			webIntent.putExtra("url", Host.getKangarooWebHost() + "profile/"
					+ FileUtil.loadString("userid")
					+ "/malls-brands/");
			startActivity(webIntent);
			break;
        // Produces a URL like host +
        // "profile/<uid>/other-reviews/?android=<version>&apikey=…&timestamp=<ts>".
        case R.id.area_friend:
            webIntent.putExtra("url", Host.getKangarooWebHost() + "profile/"
                    + FileUtil.loadString("userid")
                    + "/other-reviews/"
                    + "?android=" + AppUtil.getAppVersion()
                    + "&apikey=YOUR_API_KEY"
                    + "&timestamp=" + AppUtil.getTimeStamp());
            startActivity(webIntent);
            break;
		case R.id.find_friend:
			intent = new Intent(this, FindFriendsActivity.class);
			startActivity(intent);
			break;
		case R.id.items_settings:
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.animationpre,R.anim.animationnext);
			break;


		}
	}

	/**
	 * The response is handled as TYPE_FOLLOWING_ADD, which toggles the local following record and
	 * closes the screen.
	 */
	public void addFollowing(String followingId) {
		AddFollowingRequest request = new AddFollowingRequest(this, followingId);
		request.post();
	}

	/**
	 * Runs when the user returns from another activity, such as an external sign-in screen. A
	 * logged-out user gets the login panel back, and a pending Weixin login is resumed; a
	 * logged-in user's profile is fetched again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (!Login.isLogin()) {
			resetUnloginUI();
			// Any exception from the Weixin helper is caught and printed, so returning to this
			// screen still completes.
			if (mLogin != null && mLogin instanceof WeixinLogin) {
				try {
					((WeixinLogin) mLogin).onRestart();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// -1 is written by the back button; any other value is placed into the profile URL
			// below as "active=<value>".
			int beforeType=FileUtil.loadInt("beforeType");
			String url;
			if(beforeType!=-1){
				url=Host.getKangarooWebHost()
						+ "profile/"
						+ FileUtil.loadString("userid")
						+ "/?android=" + AppUtil.getAppVersion()
						+ "&apikey=YOUR_API_KEY"
						+ "&timestamp=" + AppUtil.getTimeStamp()
						+"&active=" + beforeType;

			}
			// Fetching again makes counts and bindings reflect changes made on other screens.
			getUserCenter(pageUser.uid);
		}
	}

	@Override
	public void onSuccess(RequestType requestType, Object result) {
    	switch (requestType)
    	{
    		// The new user's id, name and avatar are saved under "userid", "UserName" and
    		// "wxHeadImgUrl", so later reads of those keys see this user.
    		case TYPE_THIRD_LOGIN:
    		{
				hideProgresDialog();
				Log.v("third_login", "success");

				pageUser = (UserInfo) result;
				FileUtil.saveString("userid", pageUser.uid);
				FileUtil.saveString("UserName", pageUser.name);
				FileUtil.saveString("wxHeadImgUrl",pageUser.avatar);
				mUserInfoLayout.setVisibility(View.VISIBLE);
				mLoginLayout.setVisibility(View.GONE);
				mUserCenter.setVisibility(View.VISIBLE);
				updateUserInfo(pageUser);

				// The local check uses the page's type name while the server request uses
				// serverType. The add or remove response is handled further down in onSuccess,
				// which updates FavoriteDao and finishes after 2 seconds.
				if (fromType.equals("fromlitbwebview")) {

					//if user has favorite preFavoriteId object, don't addFavorite, and cancel favorite
					FavoriteDao favoriteDao = new FavoriteDao(this);
					int objectId = FileUtil.loadInt("preFavoriteId");
					String favoriteType = FileUtil.loadString("preFavoriteType");
					// The server knows malls and brands as "mall" and "brand", as the web page sends them.
					String serverType = favoriteType.equals("malls") ? "mall" : favoriteType.equals("brands") ? "brand" : favoriteType;
					Boolean isFavor = favoriteDao.isFavorite(objectId, pageUser.uid, favoriteType);
					if (!isFavor){
						//if user didn't have favorite(id and type) before, do add
						FavoriteAddRequest request = new FavoriteAddRequest(this);
						request.addFavorite(objectId, serverType);
					}else{
						// if user have favorite(id and type) before, do unfavorite
						FavoriteRemoveRequest request = new FavoriteRemoveRequest(this);
						request.removeFavorite(objectId, serverType);
					}
					showProgressDiolog();

				}
				// Chosen by fromType: "fromcomment" opens CommentActivity for the stored comment
				// target. "fromreply" returns result 6, "fromcommentdialog" and "fromotherInfo"
				// return 2, and "fromcommentdialogtoedit" returns 4. Every other value,
				// "fromlitbwebview" included, refreshes the user center.
				if (fromType.equals("fromcomment")) {
					Intent intent = new Intent(this, CommentActivity.class);
					intent.putExtra("objectId", FileUtil.loadInt("preCommentId"));
					intent.putExtra("objectType", FileUtil.loadString("preCommentType"));
					finish();
					startActivity(intent);
					overridePendingTransition(R.anim.animationpre, R.anim.animationnext);
				} else {
					if (fromType.equals("fromreply")) {
						setResult(6);
						finish();
					} else {
						if (fromType.equals("fromcommentdialog")) {
							setResult(2);
							finish();
						} else {
							if (fromType.equals("fromcommentdialogtoedit")) {
								setResult(4);
								finish();
							} else {
								if (fromType.equals("fromotherInfo")) {
									setResult(2);
									finish();
								}else{
									getUserCenter(pageUser.uid);
								}
							}
						}

					}
				}
    		}
    		break;
    		// Records the favorite locally under the same stored id and page type used for the
    		// check, then waits 2000 ms before finishActivity runs.
    		case TYPE_USER_FAVORITE_ADD:{
				FavoriteDao favoriteDao = new FavoriteDao(this);
				favoriteDao.insert(FileUtil.loadString("userid")
						, FileUtil.loadInt("preFavoriteId")
						, FileUtil.loadString("preFavoriteType"));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finishActivity();
					}
				}, 2000);
				break;
			}
			// Mirrors the add case: the local row is deleted, then finishActivity runs after the
			// same 2000 ms delay.
			case TYPE_USER_FAVORITE_REMOVE:{
				FavoriteDao favoriteDao = new FavoriteDao(this);
				favoriteDao.delete(FileUtil.loadString("userid")
						, FileUtil.loadInt("preFavoriteId")
						, FileUtil.loadString("preFavoriteType"));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finishActivity();
					}
				}, 2000);
				break;
			}
    		case TYPE_USERCENTER_GET:
    		{
				hideProgresDialog();
				pageUser = (UserInfo) result;
				// Reads the extra again instead of using fromType; both hold the same value.
				if (getIntent().getStringExtra("fromtype").equals(
						"fromotheruser")) {
					updateOtherUser(pageUser);
				} else {
					updateUserInfo(pageUser);
				}
    		}
    		break;
    		// The DAO is toggled rather than always inserted: an existing following record for
    		// (own id, pageUser.uid) is deleted, otherwise one is inserted. The screen then
    		// closes.
    		case TYPE_FOLLOWING_ADD:
    		{
            	String userId = FileUtil.loadString("userid");
            	if(mFollowingDao.isFollowing(userId,pageUser.uid)){
            		mFollowingDao.delete(userId,pageUser.uid);
            	}else{
            		mFollowingDao.insert(userId,pageUser.uid);;
            	}
            	finish();
    		}
    		break;
    		default:
    		break;
    	}
	}

	/**
	 * The follow label comes from the local FollowingDao, not from the server result, and the web
	 * profile loads for the "OtherUserId" extra.
	 */
	private void updateOtherUser(UserInfo user) {
		mUserCenter.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);
		mUserName.setText(user.name);
		mImageLoader.loadImage(user.avatar, mUserImage, null, getResources()
				.getDrawable(R.drawable.avatar_default_user), false);
		followerCount = (TextView) findViewById(R.id.user_follower_cnt);
		followingCount = (TextView) findViewById(R.id.user_following_cnt);
		followerCount.setText("" + user.followerCount);
		followingCount.setText("" + user.followingCount);
		mFollowBtn.setVisibility(View.VISIBLE);
		if (mFollowingDao.isFollowing(FileUtil.loadString("userid"),
				pageUser.uid)) {
			mFollowBtn.setText(getResources().getText(R.string.user_following));
		} else {
			mFollowBtn
					.setText(getResources().getText(R.string.user_follow_user));
		}
		mFollowBtn.setOnClickListener(this);
		String url = Host.getKangarooWebHost() + "profile/"
				+ getIntent().getStringExtra("OtherUserId") + "/";
		initWebView(url);

	}

	/**
	 * Name and avatar are overwritten only when non-empty, so values shown earlier by mHandler
	 * stay. An avatar "a.jpg" loads as "a.jpg?w=296&h=208", while one already containing "w=" is
	 * used as is.
	 */
	private void updateUserInfo(UserInfo user) {
		mUserCenter.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(user.name)) {
			mUserName.setText(user.name);
		}
		if (!TextUtils.isEmpty(user.avatar)) {
			String headImg = user.avatar;
			if(!headImg.contains("w=")){
				headImg = headImg + "?w=296&h=208";
			}
			mImageLoader.loadImage(headImg, mUserImage, null, getResources()
					.getDrawable(R.drawable.avatar_default_user), false);
		}
        // Resetting to the unbound icons first means a binding removed since the last refresh no
        // longer shows as bound.
        wxbindImg.setImageResource(R.drawable.binding_weixin);
        qqbindImg.setImageResource(R.drawable.binding_qq);
        wbbindImg.setImageResource(R.drawable.binding_weibo);
        if(user.bindArrayList!=null&&user.bindArrayList.size()>0){

            for(Bind bind: user.bindArrayList){
                // bindType 1 marks Weixin, 2 QQ and 3 Weibo; any other value leaves the icons
                // untouched.
                switch(bind.bindType){
                    case 1:wxbindImg.setImageResource(R.drawable.binded_weixin);
                    break;
                    case 2:qqbindImg.setImageResource(R.drawable.binded_qq);
                    break;
                    case 3:wbbindImg.setImageResource(R.drawable.binded_weibo);
                    break;
                }
            }
        }

		followerCount = (TextView) findViewById(R.id.user_follower_cnt);
		followingCount = (TextView) findViewById(R.id.user_following_cnt);
		followerCount.setText("" + user.followerCount);
		followingCount.setText("" + user.followingCount);
		// onClick compares these tags with the stored "userid" before opening the follower and
		// following lists.
		mFollowerLayout.setTag(pageUser.uid);
		mFollowingLayout.setTag(pageUser.uid);
		mFollowerLayout.setOnClickListener(this);
		mFollowingLayout.setOnClickListener(this);
		mFriendArea.setOnClickListener(this);
        mBindAccount.setOnClickListener(this);
		mMyReview.setOnClickListener(this);
		mCollectGuide.setOnClickListener(this);
		mCollectShop.setOnClickListener(this);
		mSettingLayout.setOnClickListener(this);
        mFindFriends.setOnClickListener(this);
		hideProgresDialog();
		// Sent after every own-profile refresh, including each refresh triggered by onRestart.
		FollowingListRequest request = new FollowingListRequest(this, "0", this);
		request.get();
	}

	/**
	 * The clients are installed before loadUrl, so the first link tap is already routed through
	 * shouldOverrideUrlLoading. Page scripts reach WebAppInterface under the name "Android", and
	 * an empty url leaves the WebView configured but blank.
	 */
	private void initWebView(String url) {
		mWebView.setVisibility(View.VISIBLE);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
		WebSettings w = mWebView.getSettings();
		w.setJavaScriptEnabled(true);
		w.setCacheMode(WebSettings.LOAD_DEFAULT);
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		switch (requestType) {
		case TYPE_THIRD_LOGIN: {
			loginFail();
		}
			break;

		default:
			break;
		}
		log.d("onFailure");
	}

	/**
	 * Called from onFailure and from mHandler messages 101 and 105; it hides the dialog before
	 * showing the login panel and a long toast.
	 */
	public void loginFail() {
		hideProgresDialog();
		resetUnloginUI();
		Toast.makeText(MyKangarooActivity.this, "登录失败", Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Also used in onCreate and onRestart whenever the user is not logged in.
	 */
	public void resetUnloginUI() {
		mRight.setVisibility(View.GONE);
		mLoginLayout.setVisibility(View.VISIBLE);
		mUserCenter.setVisibility(View.GONE);
		mUserInfoLayout.setVisibility(View.GONE);
	}

	/**
	 * Null until a login button is tapped; onRestart and onActivityResult dispatch on its concrete
	 * type.
	 */
	Login mLogin;
	/**
	 * Created during construction on the main thread, so its no-argument form binds to the main
	 * looper and handleMessage may touch views directly.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message codes from the Login helpers: 100 carries a full LoginResult, 101 a failure,
			// 102 just the user name, 103 just the avatar URL and 105 a cancelled QQ sign-in.
			// Case 100 applies the same "?w=296&h=208" sizing rule as updateUserInfo.
			case 100: {
				// login finished: show user name and avatar
				final LoginResult loginResult = (LoginResult) msg.obj;
				name = loginResult.userName;
				imageURL = loginResult.userImage;
				mUserName.setText(name);
				if (!imageURL.contains("w=")) {
					imageURL = imageURL + "?w=296&h=208";
				}
				mImageLoader.loadImage(imageURL, mUserImage, null,
						getResources().getDrawable(
								R.drawable.avatar_default_user), false);
				mUserName.setVisibility(View.VISIBLE);
				mUserImage.setVisibility(View.VISIBLE);
			}
				break;
			case 101:
			case 105: {
				loginFail();
			}
				break;
			case 102:
				name = (String) msg.obj;
				mUserName.setText(name);
				mUserName.setVisibility(View.VISIBLE);
				break;
			case 103:
				imageURL = (String) msg.obj;
				mImageLoader.loadImage(imageURL, mUserImage, null,
						getResources().getDrawable(
								R.drawable.avatar_default_user), false);
				mUserImage.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};
	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			log.v("override url = " + url);
            // Neither marker present: location parameters (when AppUtil has any) plus the app
            // version are appended. For example, "…/shop/5" with no stored location becomes
            // "…/shop/5?android=<v>".
            if(!(url.contains("latitude")||url.contains("android"))){
            	if(AppUtil.getURlLaLg().equals("")){
                    url = addURLPara(url, "android=" + AppUtil.getAppVersion());
            	}else{
            		url = addURLPara(url, AppUtil.getURlLaLgWithoutAnd()
                            + "&android=" + AppUtil.getAppVersion());
            	}
			}else if(!(url.contains("latitude"))&&url.contains("android")){
				if(!AppUtil.getURlLaLg().equals(""))
				url = addURLPara(url, AppUtil.getURlLaLgWithoutAnd());
			}else if(url.contains("latitude")&&!url.contains("android")){
				url = addURLPara(url, "android=" + AppUtil.getAppVersion());
			}
			// Added on every hand-off, even when the URL already carries imgServer.
			url = addURLPara(url, "imgServer=" + mImageServer);
			// URLs that contain "map" or are on another host are forwarded without an apikey.
			// Others get one only if "apikey" is not already in the URL.
			if(!url.contains("map")&&url.startsWith(Host.getKangarooWebHost())){
				url = addApikey(url);
			}
			Intent intent = new Intent(MyKangarooActivity.this,
					LitbWebViewActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
			overridePendingTransition(R.anim.animationpre, R.anim.animationnext);
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				WebResourceRequest request) {
			return super.shouldInterceptRequest(view, request);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the progress dialog that onPageStarted shows, and reveals mUserCenter once the
			// page has loaded.
			super.onPageFinished(view, url);
			log.v("onpage finish url = " + url);
			webViewLoadComplete(view);
			mUserCenter.setVisibility(View.VISIBLE);
			hideProgresDialog();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showProgressDiolog();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// default handling cancels the load on certificate errors
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	};

	/**
	 * Clears the WebView's leftover animation, disappearing children and drawing cache after each
	 * page load.
	 */
	void webViewLoadComplete(WebView wv) {
		wv.clearAnimation();
		wv.clearDisappearingChildren();
		wv.destroyDrawingCache();
	}

	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	};

	/**
	 * The check is a plain substring match, so "apikey" anywhere in the URL, even inside a path,
	 * prevents the parameter from being added.
	 */
	public String addApikey(String url) {
		if (!url.contains("apikey")) {
			url = addURLPara(url, "apikey=YOUR_API_KEY");
		}
		return url;
	}

	/**
	 * "a/b" plus "x=1" gives "a/b?x=1", and "a/b?y=2" gives "a/b?y=2&x=1"; the parameter is
	 * appended without any encoding.
	 */
	public String addURLPara(String url, String para) {
		if (url.contains("?")) {
			url += "&" + para;
		} else {
			url += "?" + para;
		}
		return url;
	}
    /**
     * Finishes with RESULT_OK only when opened with "fromlitbwebview"; in any other mode, the
     * delayed favorite callbacks leave the screen open.
     */
    private void finishActivity() {
        if ("fromlitbwebview".equals(fromType)) {
            setResult(RESULT_OK);
            finish();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 with result 2 is the child login started by the follow button. Other
		// results go to the QQ helper's listener through the Tencent SDK, or to the Weibo SSO
		// handler, chosen by mLogin's type.
		if (requestCode == 1 && resultCode == 2) {
			String otherId = getIntent().getStringExtra("OtherUserId");
			addFollowing(otherId);
		} else if (requestCode == Constants.REQUEST_LOGIN && mLogin instanceof QQLogin) {
			Tencent.onActivityResultData(requestCode,
					resultCode, data, ((QQLogin) mLogin).loginListener);
		} else if (mLogin instanceof WeiboLogin && ((WeiboLogin) mLogin).mSsoHandler != null) {
			((WeiboLogin) mLogin).mSsoHandler.authorizeCallBack(requestCode,
					resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		
		// A failure while dismissing is caught and printed, so super.onStop still runs.
		try
		{
			hideProgresDialog();
		}
		catch(Exception e)
		{
			System.out.println("myDialog取消，失败！");
		}
		super.onStop();
	}


}
