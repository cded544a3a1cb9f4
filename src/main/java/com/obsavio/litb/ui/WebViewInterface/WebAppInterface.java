/*
 * A JavaScript bridge that lets a web page in one of three host activities open native screens,
 * dialogs, share panels and login flows. Each constructor stores one host activity and leaves the
 * others null; isLitbWebViewActivity and null checks pick the host, and most methods call
 * mLitbWebActivity directly. UI work is moved to the main thread in one of three ways: posting to
 * the web view, runOnUiThread, or a main-looper Handler that calls the same method again. When the
 * user is not logged in, the pending comment or reply target is saved through FileUtil. A screen
 * is then started for result (request code 3 or 5), so the host can resume the action after login.
 */
package com.obsavio.litb.ui.WebViewInterface;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;

import com.obsavio.litb.LoginUtil.Login;
import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.ui.activity.CityListActivity;
import com.obsavio.litb.ui.activity.CommentActivity;
import com.obsavio.litb.ui.activity.LitbWebViewActivity;
import com.obsavio.litb.ui.activity.MyKangarooActivity;
import com.obsavio.litb.ui.activity.OtherUserCenterActivity;
import com.obsavio.litb.ui.view.CommentDialog;
import com.obsavio.litb.ui.view.ReplyDialog;
import com.obsavio.litb.ui.widget.MoreWindow;
import com.obsavio.litb.util.AppUtil;
import com.obsavio.litb.util.FileUtil;

public class WebAppInterface {
	
	/**
	 * Tagged with the simple class name.
	 */
	private static final ILogger logger = LoggerFactory.getLogger(WebAppInterface.class
			.getSimpleName());
	/**
	 * When non-empty, closing the page also opens CityListActivity; null or empty skips that step.
	 */
	private String mFrom;
	/**
	 * Created on the first showPopwindow call, then reused with new parameters on each later call.
	 */
	MoreWindow mMoreWindow;
	LitbWebViewActivity mLitbWebActivity;
	/**
	 * True only after the LitbWebViewActivity constructor; hideProgress uses it to choose which
	 * host to call.
	 */
	Boolean isLitbWebViewActivity = true;
	OtherUserCenterActivity otherUserCenterActivity;
	MyKangarooActivity myKangarooActivity;

    /** Instantiate the interface and set the context */
  
	public WebAppInterface(LitbWebViewActivity context) {
		// The other two host fields stay null, so likeReview and showReplyDialog route to this
		// activity.
		mLitbWebActivity = context;
		isLitbWebViewActivity = true;
	}

	/**
	 * Leaves mLitbWebActivity null, so only hideProgress is usable from this activity (likeReview
	 * does nothing); the other methods dereference mLitbWebActivity.
	 */
	public WebAppInterface(MyKangarooActivity context) {
		myKangarooActivity = context;
		isLitbWebViewActivity = false;
	}

	/**
	 * mLitbWebActivity stays null here; likeReview and showReplyDialog check this field first, so
	 * they route to this activity.
	 */
	public WebAppInterface(OtherUserCenterActivity context) {
		otherUserCenterActivity = context;
		isLitbWebViewActivity = false;
	}
	public void setmFrom(String mFrom) {
		this.mFrom = mFrom;
	}
    /** Closes the page ("1") or navigates back in the web view */
    @JavascriptInterface
    public void showToast(String toast) {
       
        logger.d("showToast");
        // Only the web view is fetched on the calling thread; closing or going back is posted to
        // it, so it runs on the UI thread.
        final WebView webView = mLitbWebActivity.getmWebView();
        if (toast.equals("1")) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                	
                	mLitbWebActivity.finish();
                	// Set right after finish() so this exit animation replaces the default one.
                	mLitbWebActivity.overridePendingTransition(2130968593, 2130968594);
                	if (mFrom!=null&&!mFrom.isEmpty()) {
                    	//跳转到citylist
                    	Intent intent = new Intent(mLitbWebActivity, CityListActivity.class);
                    	mLitbWebActivity.startActivity(intent);
    				}
                	
                }
            });
        }else{
        	 webView.post(new Runnable() {
                 @Override
                 public void run() {
                 	
                	 // With history, cookies are cleared and the page steps back; without history,
                	 // the page closes exactly as for "1".
                	 if (webView != null && webView.canGoBack()) {
                		 mLitbWebActivity.clearCookie();
                         webView.goBack();
                     } else {                    	
                    	 mLitbWebActivity.finish();
                    	 mLitbWebActivity.overridePendingTransition(2130968593, 2130968594);
                    	 if (mFrom!=null&&!mFrom.isEmpty()) {
                         	//跳转到citylist
                         	Intent intent = new Intent(mLitbWebActivity, CityListActivity.class);
                         	mLitbWebActivity.startActivity(intent);
        				}
                     }
                 	
                 }
             });
        }
    }

    @JavascriptInterface
    public void showPopwindow(final String fromType, final String url, final String title, final String desc, final String imgPath, final String id)
    {
    	// Posted to the web view so the MoreWindow is built and shown on the UI thread.
    	WebView webView = mLitbWebActivity.getmWebView();
    	webView.post(new Runnable()
    	{
			@Override
			public void run()
			{
				// init() runs only once per interface; later calls only swap the parameters
				// through setParams.
				if (mMoreWindow == null)
				{
					mMoreWindow = new MoreWindow(mLitbWebActivity, fromType, url, title, desc, imgPath, id);
					mMoreWindow.init();
				}
				else {
					mMoreWindow.setParams(mLitbWebActivity, fromType, url, title, desc, imgPath, id);
				}
			
				// The window is anchored to the view that currently has focus in the host.
				mMoreWindow.showMoreWindow(mLitbWebActivity.getCurrentFocus());
			}
    	});
    }
    
    @JavascriptInterface
    public void initFunction(String objectType, String objectId, String shareUrl, String title, String desc, String imageUrl)
    {
    	// Called without posting, so initFunctionLayout runs on the thread the bridge call arrived
    	// on.
    	mLitbWebActivity.initFunctionLayout(objectType, objectId, shareUrl, title, desc, imageUrl);
    }

    
    

    
    @JavascriptInterface
    public void intentToUserInfo(final String  userId) {

    	Intent userIntent = new Intent(mLitbWebActivity, OtherUserCenterActivity.class);
    	// Compares the saved "userid" with the argument. For example, if both are "42",
    	// MyKangarooActivity opens with fromtype "fromcitylist"; any other id opens
    	// OtherUserCenterActivity with OtherUserId.
    	if(!FileUtil.loadString("userid").equals(userId)){
        	userIntent.putExtra("OtherUserId", userId);
        	mLitbWebActivity.startActivity(userIntent);
        }else{
        	Intent userIntent1 = new Intent(mLitbWebActivity, MyKangarooActivity.class);
        	userIntent1.putExtra("fromtype", "fromcitylist");
        	mLitbWebActivity.startActivity(userIntent1);
        }
    	
    }
    
    @JavascriptInterface
    public void makeComment(String objectId, String objectType)
    {
    	// A non-numeric objectId throws NumberFormatException here, before the login check.
    	int id = Integer.parseInt(objectId);
		if (Login.isLogin()) {
     	   	Intent commentIntent = new Intent(mLitbWebActivity, CommentActivity.class);
     	   	commentIntent.putExtra("objectId", id);
     	   	commentIntent.putExtra("objectType", objectType);
     	   	// The same request code 3 is used on the login path below, so the host's result
     	   	// handling sees one code either way.
     	   	mLitbWebActivity.startActivityForResult(commentIntent, 3);
     	   	mLitbWebActivity.overridePendingTransition(2130968591, 2130968592);
		}
		else
		{
			// The target is saved under preCommentId and preCommentType so the comment can resume
			// after login.
			FileUtil.saveInt("preCommentId", id);
			FileUtil.saveString("preCommentType", objectType);
			AppUtil.jumpLoginForResult(mLitbWebActivity, "fromcomment", 3);
		}
    }
    
    @JavascriptInterface
    public void hideProgress()
    {
    	if (isLitbWebViewActivity) {
    		mLitbWebActivity.hideProgresDialog();
		} else {
			// If not the web-view host, OtherUserCenterActivity is used when present; otherwise
			// MyKangarooActivity.
			if (otherUserCenterActivity!=null) {
				otherUserCenterActivity.hideProgresDialog();
				
			}else {
				myKangarooActivity.hideProgresDialog();
			}
			
		}
    }
    
    @JavascriptInterface
	public void likeReview(String reviewId, String isLike) {
   	// Routes to whichever host activity is present; MyKangarooActivity has no likes.
   	if (otherUserCenterActivity != null) {
			otherUserCenterActivity.likeReview(reviewId, isLike);
   	}else if (mLitbWebActivity != null)
   	{
   		mLitbWebActivity.likeReview(reviewId, isLike);
   	}
	}
    
    @JavascriptInterface
	public void showReplyDialog(final String reviewID, final String receiverId, final String receiverName) {
		// Bridge calls arrive off the UI thread: the call goes on there.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Runs this method again on the main thread; on that second pass the looper
					// check fails and the code falls through.
					showReplyDialog(reviewID, receiverId, receiverName);
				}
			});
			return;
		}
		// When logged out, the reply target is saved in the host's storage and MyKangarooActivity
		// opens with fromtype "fromreply" under request code 5. No dialog is shown.
		if (!Login.isLogin()) {
			if (otherUserCenterActivity == null) {
				FileUtil.saveString(mLitbWebActivity, "preReviewId", reviewID);
				FileUtil.saveString(mLitbWebActivity, "preReceiverId", receiverId);
				FileUtil.saveString(mLitbWebActivity, "preReceiverName", receiverName);
				Intent intent = new Intent(mLitbWebActivity,MyKangarooActivity.class);
				intent.putExtra("fromtype","fromreply");
				mLitbWebActivity.startActivityForResult(intent,5);
			}else {
				FileUtil.saveString(otherUserCenterActivity, "preReviewId", reviewID);
				FileUtil.saveString(otherUserCenterActivity, "preReceiverId", receiverId);
				FileUtil.saveString(otherUserCenterActivity, "preReceiverName", receiverName);
				Intent intent = new Intent(otherUserCenterActivity,MyKangarooActivity.class);
				intent.putExtra("fromtype","fromreply");
				otherUserCenterActivity.startActivityForResult(intent,5);
			}
			
			
			return;
		}
		if (otherUserCenterActivity != null) {
			// The dialog is cached on the host and reused; review and receiver fields are reset on
			// every call.
			if (otherUserCenterActivity.mReplyDialog == null) {
				otherUserCenterActivity.mReplyDialog = new ReplyDialog(otherUserCenterActivity);
			}
			otherUserCenterActivity.mReplyDialog.setReviewID(reviewID);
			otherUserCenterActivity.mReplyDialog.setReciverId(receiverId);
			otherUserCenterActivity.mReplyDialog.setReciverName(receiverName);
			Window window = otherUserCenterActivity.mReplyDialog.getWindow();
			window.setWindowAnimations(2131361804);
			window.setGravity(Gravity.BOTTOM);
			// A new EditText is set as the view each time, before show().
			otherUserCenterActivity.mReplyDialog.setView(new EditText(otherUserCenterActivity));
			otherUserCenterActivity.mReplyDialog.show();
			otherUserCenterActivity.mReplyDialog.setOnClickListener(otherUserCenterActivity);
			// The hint is the resource string followed by "@" + name + ":". For example,
			// receiverName "X" gives "prefix@X:", and an empty name gives "prefix:".
			if (!TextUtils.isEmpty(receiverName)) {
				otherUserCenterActivity.mReplyDialog.getCommentText().setHint(otherUserCenterActivity.getResources().getString(2131034203)+"@"+receiverName+":");
			}else {
				otherUserCenterActivity.mReplyDialog.getCommentText().setHint(otherUserCenterActivity.getResources().getString(2131034203)+":");
			}
			otherUserCenterActivity.mReplyDialog.setCanceledOnTouchOutside(true);
			// Set after show() so the window fills the screen width and wraps its content height.
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}else {
			// Same steps as above, with the web-view activity as host and listener.
			if (mLitbWebActivity.mReplyDialog == null) {
				mLitbWebActivity.mReplyDialog = new ReplyDialog(mLitbWebActivity);
			}
			mLitbWebActivity.mReplyDialog.setReviewID(reviewID);
			mLitbWebActivity.mReplyDialog.setReciverId(receiverId);
			mLitbWebActivity.mReplyDialog.setReciverName(receiverName);
			Window window = mLitbWebActivity.mReplyDialog.getWindow();
			window.setWindowAnimations(2131361804);
			window.setGravity(Gravity.BOTTOM);
			mLitbWebActivity.mReplyDialog.setView(new EditText(mLitbWebActivity));
			mLitbWebActivity.mReplyDialog.show();
			mLitbWebActivity.mReplyDialog.setOnClickListener(mLitbWebActivity);
			if (!TextUtils.isEmpty(receiverName)) {
				mLitbWebActivity.mReplyDialog.getCommentText().setHint(mLitbWebActivity.getResources().getString(2131034203)+"@"+receiverName+":");
			}else {
				mLitbWebActivity.mReplyDialog.getCommentText().setHint(mLitbWebActivity.getResources().getString(2131034203)+":");
			}
			mLitbWebActivity.mReplyDialog.setCanceledOnTouchOutside(true);
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		
	}
    
    @JavascriptInterface
	public void showDetailShareDialog(final String imageUrl, final String shareUrl, final String shareTitle, final String shareDesc) {
		// The share setup is moved onto the UI thread of the web-view host.
		mLitbWebActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLitbWebActivity.initShareDetail(imageUrl, shareUrl, shareTitle, shareDesc);
			}
		});
	}
    
    @JavascriptInterface
	public void showCommentDialog(final String reviewID,final String objectType,final String userID) {
		// Uses the same main-thread hop as showReplyDialog.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showCommentDialog(reviewID, objectType, userID);
				}
			});
			return;
		}
		// Returns silently unless the user is logged in and userID equals the saved "userid".
		if (!Login.isLogin()) {
			return;
		}
		if (!userID.equals(FileUtil.loadString("userid"))) {
			return;
		}
		// Cached on the host; reused with fresh reviewID, objectType and userID.
		if (mLitbWebActivity.mCommentDialog == null) {
			mLitbWebActivity.mCommentDialog = new CommentDialog(mLitbWebActivity);
		}
		mLitbWebActivity.mCommentDialog.setReviewID(reviewID);
		mLitbWebActivity.mCommentDialog.setObjectType(objectType);
		mLitbWebActivity.mCommentDialog.setUserID(userID);
		Window window = mLitbWebActivity.mCommentDialog.getWindow();
		window.setWindowAnimations(2131361804);
		window.setGravity(Gravity.BOTTOM);
		mLitbWebActivity.mCommentDialog.show();
		mLitbWebActivity.mCommentDialog.setOnClickListener(mLitbWebActivity);
		mLitbWebActivity.mCommentDialog.setCanceledOnTouchOutside(true);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
	}
}
