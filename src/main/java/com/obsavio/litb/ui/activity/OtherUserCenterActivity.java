/*
 * Shows another user's profile. The header (name, avatar, follower counts and follow button) comes
 * from a user-center request that is started in onCreate and sent again in onRestart and after
 * each follow. The reviews list is a WebView page built from the same user id. onSuccess receives
 * every result: it fills the header through updateOtherUser, which then loads the page through
 * checkUrl and initWebView. Follow, like and reply requests update the local following record and
 * the button label, or refresh the page by calling its getReviews() script. Links tapped in the
 * page open in a separate web screen, not in this one.
 */
package com.obsavio.litb.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavio.litb.LoginUtil.Login;
import com.obsavio.litb.R;
import com.obsavio.litb.base.BaseActivity;
import com.obsavio.litb.database.FollowingDao;
import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.model.UserInfo;
import com.obsavio.litb.request.Host;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.request.follow.AddFollowingRequest;
import com.obsavio.litb.request.review.LikeReviewRequest;
import com.obsavio.litb.request.review.ReplyReviewRequest;
import com.obsavio.litb.request.user.GetUserCenterRequest;
import com.obsavio.litb.ui.WebViewInterface.WebAppInterface;
import com.obsavio.litb.ui.view.ReplyDialog;
import com.obsavio.litb.ui.widget.CircleImageView;
import com.obsavio.litb.util.AppUtil;
import com.obsavio.litb.util.FileUtil;
import com.obsavio.litb.util.ImageLoader;

public class OtherUserCenterActivity extends BaseActivity {
	private static final ILogger log = LoggerFactory.getLogger("OtherUserCenter");
    private ImageView mBack;
    private CircleImageView mUserImage;
    private TextView mUserName, followerCount, followingCount;
    private WebView mWebView;
    /**
     * Profile from the last user-center response. The follow handling reads its uid, and can only
     * start after this is set, because the follow button is made visible and given its click
     * listener in updateOtherUser.
     */
    private UserInfo pageUser;
    /**
     * Local record of who the signed-in user follows. It decides the follow button label and is
     * flipped on each successful follow request.
     */
    private FollowingDao mFollowingDao;
    public TextView mFollowBtn;
    private ImageLoader mImageLoader;
    /**
     * Created on first use by showReplyDialog and reused after that; doReply and the reply result
     * both read it.
     */
    public ReplyDialog mReplyDialog;
    private String mOtherId;
    /**
     * Like state passed to the last likeReview call. "0" makes the like result report a new like;
     * any other value reports an unlike.
     */
    private String mIsLike;
    String mImageServer = "";

    /**
     * Message 2 shows the progress dialog, and doReply posts it rather than showing the dialog
     * directly. The no-argument Handler binds to the looper of the thread that builds the
     * activity.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    showProgressDiolog();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_other_user_center);

        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mUserImage = (CircleImageView) findViewById(R.id.user_image);
        mUserName = (TextView) findViewById(R.id.user_name);
        mFollowBtn = (TextView) findViewById(R.id.follow_btn);
        mUserName.getPaint().setFakeBoldText(true);

        mOtherId = getIntent().getStringExtra("OtherUserId");
        // The request starts before mWebView, mImageLoader and mFollowingDao are assigned below.
        // updateOtherUser uses all three, so they must be set before the response is handled.
        getUserCenter(mOtherId);
        mWebView = (WebView) findViewById(R.id.webview);
        mImageLoader = new ImageLoader(this);
        mFollowingDao = new FollowingDao(this);
    }

    /**
     * Sends the text typed in the reply dialog as a reply to the review and receiver that
     * showReplyDialog stored in the dialog. The dialog is dismissed and the progress dialog shown
     * first; the result arrives as TYPE_REPLY_REVIEW.
     */
    public void doReply() {
        mReplyDialog.dismiss();
        Message message = new Message();
        message.what = 2;
        handler.sendMessage(message);

        mReplyDialog.getReciverName();
        String msg = mReplyDialog.getComment();
        ReplyReviewRequest request = new ReplyReviewRequest(this, mReplyDialog.getReviewID(), mReplyDialog.getReciverId(), msg);
        request.post();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // send_btn belongs to the reply dialog, which passes its clicks here through
            // setOnClickListener(this).
            case R.id.send_btn:
                doReply();
                break;
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                FileUtil.saveInt("beforeType", -1);
                break;
            case R.id.follow_btn:
                // Signed-out users go to the sign-in screen with request code 1, and
                // onActivityResult retries the follow when it returns result code 2.
                if (Login.isLogin()) {
                    String userId = getIntent().getStringExtra("OtherUserId"); // 要关注的用户的Id
                    addFollowing(userId);
                } else {
                    // 未登录时加关注
                    Intent intent = new Intent(OtherUserCenterActivity.this, MyKangarooActivity.class);
                    intent.putExtra("fromtype", "fromotherInfo");
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the header and the web page each time the screen comes back to the front, so
        // counts and follow state changed elsewhere show up.
        getUserCenter(mOtherId);
    }

    /**
     * The result comes back as TYPE_FOLLOWING_ADD, where onSuccess uses the local record to decide
     * whether it was a follow or an unfollow.
     */
    public void addFollowing(String followingId) {
        AddFollowingRequest request = new AddFollowingRequest(this, followingId);
        request.post();
    }

    private void getUserCenter(String userId) {
        GetUserCenterRequest request = new GetUserCenterRequest(this, userId);
        // The result arrives in onSuccess as TYPE_USERCENTER_GET.
        request.send();
    }

    private void updateOtherUser(UserInfo user) {
        mUserName.setText(user.name);
        String headImg = user.avatar;

        // Requests a sized avatar unless the URL already has a width; for example, .../a.jpg
        // becomes .../a.jpg?w=296&h=208.
        if (!headImg.contains("w=")) {
            headImg = headImg + "?w=296&h=208";
        }

        mImageLoader.loadImage(headImg, mUserImage, null, getResources().getDrawable(R.drawable.bg_default), false);

        followerCount = (TextView) findViewById(R.id.filterlab0);
        followingCount = (TextView) findViewById(R.id.filterlab1);
        followerCount.setText("" + user.followerCount);
        followingCount.setText("" + user.followingCount);
        mFollowBtn.setVisibility(View.VISIBLE);
        // The label follows the local following record for the stored own user id, not anything in
        // the server response.
        if (mFollowingDao.isFollowing(FileUtil.loadString("userid"), pageUser.uid)) {
            mFollowBtn.setText(getResources().getText(R.string.followed));
        } else {
            mFollowBtn.setText(getResources().getText(R.string.follow));
        }

        mFollowBtn.setOnClickListener(this);
        // The reviews page is the web host plus profile/<id>/ta-reviews/, with the id read again
        // from the launch intent and the parameters added by checkUrl.
        String url = Host.getKangarooWebHost() + "profile/" + getIntent().getStringExtra("OtherUserId") + "/ta-reviews/";
        url = checkUrl(url);

        initWebView(url);
    }

    /**
     * Adds location, app version, user id, image server and apikey parameters, each only when the
     * URL does not already contain its marker text; user id and apikey only for the app's own web
     * host. The checks are plain substring tests, so a path containing "android" or "map" also
     * counts as a match.
     */
    public String checkUrl(String url) {

        // There are four cases. With neither marker, the location (when known) and android are
        // added. With android only, the location is added. With latitude only, android is added.
        // With both, nothing is added.
        if (!url.contains("latitude") && !url.contains("android")) {
            if (AppUtil.getURlLaLg().equals("")) {
                url = addURLPara(url, "android=" + AppUtil.getAppVersion());
            } else {
                url = addURLPara(url, AppUtil.getURlLaLgWithoutAnd() + "&android=" + AppUtil.getAppVersion());
            }
        } else if (!url.contains("latitude") && url.contains("android")) {
            if (!AppUtil.getURlLaLg().equals("")) {
                url = addURLPara(url, AppUtil.getURlLaLgWithoutAnd());
            }
        } else if (url.contains("latitude") && !url.contains("android")) {
            url = addURLPara(url, "android=" + AppUtil.getAppVersion());
        }
        if (Login.isLogin() && url.startsWith(Host.getKangarooWebHost())) {
            if (!url.contains("userid=")) {
                url = addURLPara(url, "userid=" + FileUtil.loadString("userid"));
            }
        }

        // imgServer has no marker check, so it is added on every pass, including for links that
        // the page opens.
        url = addURLPara(url, "imgServer=" + mImageServer);

        // URLs containing "map" or on another host never get an apikey.
        if (!url.contains("map") && url.startsWith(Host.getKangarooWebHost())) {
            url = addApikey(url);
        }

        return url;
    }

    /**
     * Runs on every user-center result, so each refresh reloads the page. The WebAppInterface is
     * exposed to page scripts as the global object Android. JavaScript must be enabled for that
     * bridge and for the getReviews() calls made from onSuccess.
     */
    private void initWebView(String url) {
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        WebSettings w = mWebView.getSettings();
        w.setJavaScriptEnabled(true);
        w.setCacheMode(WebSettings.LOAD_DEFAULT);

        // An empty URL leaves the WebView showing whatever it had.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Every link the page follows opens in a new LitbWebViewActivity with the parameters of
     * checkUrl added. Returning true keeps this WebView on the profile page.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            log.v("override url = " + url);

            // Parameters are added before the hand-off, so the new screen gets the same location,
            // version, user and key values.
            url = checkUrl(url);

            Intent intent = new Intent(OtherUserCenterActivity.this, LitbWebViewActivity.class);
            intent.putExtra("url", url);
            OtherUserCenterActivity.this.startActivity(intent);
            OtherUserCenterActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            // 覆盖跳转
            return true;

        }

        @Override
        public void onLoadResource (WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            log.v("onpage finish url = " + url);
            webViewLoadComplete(view);
            // The progress dialog is hidden once any page load finishes.
            hideProgresDialog();
        }

        @Override
        public void onPageStarted (WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so that page is not shown.
            handler.cancel();
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public WebResourceResponse shouldInterceptRequest (WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    };

    void webViewLoadComplete(WebView wv) {
        wv.clearAnimation();
        wv.clearDisappearingChildren();
        wv.destroyDrawingCache();
    }

    /**
     * Does nothing when signed out. The request carries only the review id; isLike is kept to
     * choose the toast when TYPE_LIKE_REVIEW arrives.
     */
    public void likeReview(String reviewId, String isLike) {
        if (Login.isLogin()) {
            LikeReviewRequest reviewRequest = new LikeReviewRequest(this, reviewId);
            reviewRequest.post();
            mIsLike = isLike;
        }
    }

    /**
     * Reads the review id, receiver id and receiver name stored under preReviewId, preReceiverId
     * and preReceiverName, fills the dialog, and shows it at the bottom of the screen.
     * onActivityResult also calls this method for request code 5 with result code 6.
     */
    public void showReplyDialog() {
        if (mReplyDialog == null) {
            mReplyDialog = new ReplyDialog(this);
        }

        String reviewID = FileUtil.loadString("preReviewId");
        String receiverId = FileUtil.loadString("preReceiverId");
        String receiverName = FileUtil.loadString("preReceiverName");

        mReplyDialog.setReviewID(reviewID);
        mReplyDialog.setReciverId(receiverId);
        mReplyDialog.setReciverName(receiverName);
        Window window = mReplyDialog.getWindow();
        window.setWindowAnimations(R.style.firstDialogAnimation);
        window.setGravity(Gravity.BOTTOM);
        EditText edit = new EditText(this);
        mReplyDialog.setView(edit);
        mReplyDialog.show();
        mReplyDialog.setOnClickListener(this);
        // The hint reads reply@name: when a receiver name is stored, and reply: otherwise.
        if (!TextUtils.isEmpty(receiverName)) {
            mReplyDialog.getCommentText().setHint(getResources().getString(R.string.reply) + "@" + receiverName + ":");
        } else {
            mReplyDialog.getCommentText().setHint(getResources().getString(R.string.reply) + ":");

        }

        mReplyDialog.setCanceledOnTouchOutside(true);
        // Full width and content height, applied after show().
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The key is added only when the text apikey appears nowhere in the URL.
     */
    public String addApikey(String url) {
        if (!url.contains("apikey")) {
            url = addURLPara(url, "apikey=YOUR_API_KEY");
        }
        return url;
    }

    /**
     * Uses ? for the first parameter and & after that: "p" with "x=1" gives "p?x=1", and adding
     * "y=2" gives "p?x=1&y=2". The parameter is not checked for being present already.
     */
    public String addURLPara(String url, String para) {
        if (url.contains("?")) {
            url = url + "&" + para;
        } else {
            url = url + "?" + para;
        }
        return url;
    }

    /**
     * Request code 5 with result code 6 reopens the reply dialog; request code 1 with result code 2
     * (the login for "fromotherInfo") retries the follow; every other result is ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 5 && resultCode == 6) {
            showReplyDialog();
        } else if (requestCode == 1 && resultCode == 2) {
            addFollowing(mOtherId);
        }
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_USERCENTER_GET:
                hideProgresDialog();
                pageUser = (UserInfo) result;
                updateOtherUser(pageUser);
                break;
            case TYPE_FOLLOWING_ADD:
                String userId = FileUtil.loadString("userid"); // 用户自己的id
                // The same request works as a toggle. If the local record already shows a follow,
                // the success is taken as an unfollow and the row is removed; otherwise a row is
                // added.
                if (mFollowingDao.isFollowing(userId, pageUser.uid)) {
                    mFollowingDao.delete(userId, pageUser.uid);
                    mFollowBtn.setText(getResources().getText(R.string.follow));
                } else {
                    mFollowingDao.insert(userId, pageUser.uid);
                    mFollowBtn.setText(getResources().getText(R.string.followed));
                }
                // Fetches the profile again so the follower counts match the server; this also
                // runs updateOtherUser and reloads the page.
                getUserCenter(mOtherId);
                break;
            case TYPE_LIKE_REVIEW:
                // Asks the page to reload its review list through its getReviews() script.
                mWebView.loadUrl("javascript:getReviews()");
                if (mIsLike.equals("0")) {
                    Toast.makeText(OtherUserCenterActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(OtherUserCenterActivity.this, "取消点赞", Toast.LENGTH_SHORT).show();
                }
                break;
            case TYPE_REPLY_REVIEW:
                hideProgresDialog();
                // Clears the input so the next reply starts empty.
                mReplyDialog.getCommentText().setText("");
                mWebView.loadUrl("javascript:getReviews()");
                Toast.makeText(OtherUserCenterActivity.this, "回复成功", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
