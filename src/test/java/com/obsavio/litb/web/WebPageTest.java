/*
 * Exercises the web page screen and its JavaScript bridge against the test server behind
 * server.baseUrl(). It checks which query parameters a URL gets and which links stay in the
 * WebView or open a new screen. It also covers the bottom bar's favourite and share buttons, the
 * more popup, and review likes, replies, edits and deletes. Finally it covers the login detours
 * taken when no user is stored. Bridge methods are called directly on the shadow's "Android"
 * interface, as a page script would call them, and bridge() runs a call on its own thread. Many
 * results arrive later, so checks go through next and toast, which wait on a condition, and idle,
 * which drains the main looper.
 */
package com.obsavio.litb.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsavio.litb.AppTest;
import com.obsavio.litb.LoginUtil.Login;
import com.obsavio.litb.R;
import com.obsavio.litb.application.BoxApplication;
import com.obsavio.litb.database.FavoriteDao;
import com.obsavio.litb.ui.WebViewInterface.WebAppInterface;
import com.obsavio.litb.ui.activity.*;
import com.obsavio.litb.util.FileUtil;
import com.obsavio.litb.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

public class WebPageTest extends AppTest {
    /**
     * Page URLs live under the test server's /web/ path. urlRulesAndTitleBarBack shows that a page
     * on another host gets no bridge.
     */
    private String web(String path) {
        return server.baseUrl() + "/web/" + path;
    }

    private LitbWebViewActivity page(String path) {
        return start(LitbWebViewActivity.class, new Intent().putExtra("url", web(path)));
    }

    private static ShadowWebView webOf(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.common_webview));
    }

    private static WebAppInterface js(Activity a) {
        return (WebAppInterface) webOf(a).getJavascriptInterface("Android");
    }

    /**
     * Plays a page's initFunction call for one object. It passes a share link under share/, a
     * title built from the id and an image on the test server, then idles so the bottom bar is
     * updated before the caller checks it.
     */
    private void bar(LitbWebViewActivity a, String type, String id) {
        js(a).initFunction(type, id, web("share/" + type + "/" + id + "/"), "店" + id, "d", server.baseUrl() + "/pics/mall_101.png");
        idle();
    }

    private static String favText(Activity a) {
        return ((TextView) a.findViewById(R.id.common_favorite_textview)).getText().toString();
    }

    /**
     * Returns the favourites of the user at that index in the server store as JSON text, so a test
     * can search it for an object's entry.
     */
    private String favs(int user) {
        return server.store().users.optJSONObject(user).optJSONArray("favorites").toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page's call as WebView makes it: on its bridge thread. */
    private static void bridge(Runnable call) throws InterruptedException {
        // Runs the call off the main thread and waits for it to end, then idles so anything it
        // posted to the main looper has run before the test looks.
        Thread t = new Thread(call);
        t.start();
        t.join();
        idle();
    }

    private static Intent next(Activity a) {
        // Waits until some activity has been started, then takes it off the queue so the following
        // call sees the next one.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The login screen the page asked for (fromtype, request code) signs in with QQ and answers the page. */
    private static void loginFor(Activity a, String from, int code) {
        // Takes the pending start-for-result and checks that its fromtype and request code match
        // what the page asked for. It then runs that intent as a real login screen.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(from, r.intent.getStringExtra("fromtype"));
        assertEquals(code, r.requestCode);
        Activity login = start(MyKangarooActivity.class, r.intent);
        click(login, R.id.items_login_qq);
        // Login completes later, so the looper is advanced in 100 ms steps until the login screen
        // has finished itself.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return login.isFinishing();
        });
        // Hands the login screen's result back to the page, as the system would, so the page can
        // carry out the action it held back.
        shadowOf(a).receiveResult(r.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        idle();
    }

    @Test
    public void sharedLinkLoadsWithParamsLinksStayInsideBackReopensCityList() {
        // The stored login and the set position feed the userid, latitude and longitude parameters
        // checked below.
        loginAs("1", "小袋鼠QQ");
        BoxApplication.getInstance().latitude = 35.67;
        BoxApplication.getInstance().longitude = 139.76;
        SplashAcitity splash = start(SplashAcitity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.shop.example/share/malls/101/")));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // Builds the page from the splash's intent but only calls create, so the first loaded URL
        // can be checked before the page resumes.
        ActivityController<LitbWebViewActivity> c = Robolectric.buildActivity(LitbWebViewActivity.class,
                shadowOf(splash).getNextStartedActivity()).create();
        LitbWebViewActivity a = c.get();
        ShadowWebView w = webOf(a);
        // The shared link is moved to the test host and gets the app version, user, position, api
        // key and image flag appended.
        assertEquals(web("malls/101/?android=1.1.0&userid=1&latitude=35.67&longitude=139.76&apikey=YOUR_API_KEY&imgServer=1"),
                w.getLastLoadedUrl());
        c.start().resume().visible();

        // With one history entry pushed, a link on the same site is taken over by the client and
        // reloaded in this WebView. It gets the same parameters in a different order.
        w.pushEntryToHistory(web("malls/101/"));
        assertTrue(w.getWebViewClient().shouldOverrideUrlLoading((WebView) a.findViewById(R.id.common_webview), web("malls/102/")));
        assertEquals(web("malls/102/?latitude=35.67&longitude=139.76&android=1.1.0&imgServer=1&apikey=YOUR_API_KEY&userid=1"),
                w.getLastLoadedUrl());
        w.pushEntryToHistory(w.getLastLoadedUrl());
        // The first back goes back in history. The second, with history used up, finishes the page
        // and, because it was opened from the splash, starts the city list.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, w.getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
        assertEquals(CityListActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void urlRulesAndTitleBarBack() {
        // A page on the other host gets only the version and image parameters, and never the user,
        // location or key.
        LitbWebViewActivity map = Robolectric.buildActivity(LitbWebViewActivity.class,
                new Intent().putExtra("url", "https://m.shop.example/malls/101/map/")).create().get();
        String url = webOf(map).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://m.shop.example/malls/101/map/?android=1.1.0") && url.endsWith("imgServer=1"));
        assertFalse(url, url.contains("userid") || url.contains("latitude") || url.contains("apikey"));
        assertNull(js(map)); // another site's page gets no bridge

        LitbWebViewActivity a = page("malls/101/");
        WebView v = a.findViewById(R.id.common_webview);
        // From a page on the test host, a link to the other host is intercepted and opened as a
        // new web page screen.
        assertTrue(webOf(a).getWebViewClient().shouldOverrideUrlLoading(v, "https://m.shop.example/malls/101/map/"));
        assertEquals("https://m.shop.example/malls/101/map/", next(a).getStringExtra("url"));
        // The last loaded URL is still the test page's, which shows the foreign link was not
        // loaded in place.
        assertFalse(webOf(a).getLastLoadedUrl().contains("m.shop.example"));
        webOf(a).pushEntryToHistory("a");
        webOf(a).pushEntryToHistory("b");
        // The title bar's back button follows the same order as the back key, history first and
        // then finish. This page came without "from", so nothing new is started.
        click(a, R.id.titlebar_back_btn);
        assertEquals(1, webOf(a).getGoBackInvocations());
        assertFalse(a.isFinishing());
        click(a, R.id.titlebar_back_btn);
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void barFavouriteFromLocalTableToServerAndShareToWeChat() {
        // Here the login goes through the profile screen's items_login_qq item. After it, the bar
        // reports the mall as favourited before any click.
        Activity me = start(MyKangarooActivity.class, new Intent().putExtra("fromtype", "fromcitylist"));
        click(me, R.id.items_login_qq);
        waitFor(Login::isLogin);
        LitbWebViewActivity a = page("malls/101/");
        bar(a, "malls", "101");
        assertEquals(View.VISIBLE, a.findViewById(R.id.common_detail_bottom_layout).getVisibility());
        assertEquals("已收藏", favText(a));
        // Each click flips the favourite both on the server store and in FavoriteDao, confirmed by
        // a toast. The server entry records type "mall", while the DAO is asked with "malls".
        click(a, R.id.common_favorite_layout);
        toast("取消收藏");
        assertEquals("收藏", favText(a));
        assertFalse(favs(0).contains("101"));
        assertFalse(new FavoriteDao(a).isFavorite(101, "1", "malls"));
        click(a, R.id.common_favorite_layout);
        toast("收藏成功");
        assertEquals("已收藏", favText(a));
        assertTrue(favs(0).contains("{\"object_id\":101,\"type\":\"mall\"}"));
        assertTrue(new FavoriteDao(a).isFavorite(101, "1", "malls"));

        // The weixin item of the share dialog starts an intent with scene and link extras. Handing
        // that intent to WXEntryActivity finishes the screen at once and leaves an OK response in
        // its static field.
        click(a, R.id.common_share_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin).performClick();
        Intent wx = next(a);
        assertEquals(SendMessageToWX.Req.WXSceneSession, wx.getIntExtra("wx_scene", -1));
        assertEquals(web("share/malls/101/"), wx.getStringExtra("wx_url"));
        assertTrue(start(WXEntryActivity.class, wx).isFinishing());
        assertEquals(BaseResp.ErrCode.ERR_OK, WXEntryActivity.kangarooResp.errCode);
    }

    @Test
    public void loggedOutFavouriteLogsInThenTogglesAndTheBarFollows() {
        // No one is logged in here. The favourite click first asks for login with fromtype
        // fromlitbwebview and request code 2, and once the result returns the favourite is saved
        // and the bar updated.
        LitbWebViewActivity a = page("malls/102/");
        bar(a, "malls", "102");
        assertEquals("收藏", favText(a));
        click(a, R.id.common_favorite_layout);
        loginFor(a, "fromlitbwebview", 2);
        assertTrue(favs(0).contains("{\"object_id\":102,\"type\":\"mall\"}"));
        assertEquals("已收藏", favText(a));
    }

    @Test
    public void morePopupOverBlurredSnapshotSharesCollectsCommentsReports() {
        loginAs("1", "小袋鼠QQ");
        LitbWebViewActivity a = page("malls/103/");
        // Robolectric's WebView takes no focus; the page has it once the user touches it.
        shadowOf(a).setCurrentFocus(a.findViewById(R.id.common_webview));
        PopupWindow pw = more(a, "malls");
        // The popup's background must be a BitmapDrawable, which is the snapshot the test name
        // refers to.
        assertTrue(pw.getBackground() instanceof BitmapDrawable);
        // Type "malls" offers four items, while type "guide" further down offers only share and
        // collect.
        assertEquals("分享\n收藏\n写评论\n报错\n", visibleText(pw.getContentView()));
        pw.getContentView().findViewById(R.id.more_collect_layout).performClick();
        toast("收藏成功");
        assertTrue(favs(0).contains("{\"object_id\":103,\"type\":\"mall\"}"));
        // After collecting, the popup is expected to have closed on its own within a second.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(pw.isShowing());

        // Each share path opens the popup afresh. pyq shares to the timeline scene, qqwb hands a
        // chooser to the system, and cancel only closes the dialog.
        moreShare(a).findViewById(R.id.pyq).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, next(a).getIntExtra("wx_scene", -1));
        moreShare(a).findViewById(R.id.qqwb).performClick();
        assertEquals(Intent.ACTION_CHOOSER, next(a).getAction());
        Dialog share = moreShare(a);
        share.findViewById(R.id.cancel).performClick();
        idle();
        assertFalse(share.isShowing());
        // Comment opens with the object id passed to showPopwindow, and the report item opens
        // ErrorCorrectionActivity.
        more(a, "malls").getContentView().findViewById(R.id.more_comment_layout).performClick();
        assertEquals(103, next(a).getIntExtra("objectId", 0));
        more(a, "malls").getContentView().findViewById(R.id.more_share_error_img_new_layout).performClick();
        assertEquals(ErrorCorrectionActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("分享\n收藏\n", visibleText(more(a, "guide").getContentView()));

        LitbWebViewActivity b = page("malls/107/");
        shadowOf(b).setCurrentFocus(b.findViewById(R.id.common_webview));
        // An empty image argument must still let the share reach the WX intent with its link.
        js(b).showPopwindow("malls", web("share/malls/107/"), "x", "d", "", "107"); // no share image
        idle();
        shadowOf(b.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_share_img_layout).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin).performClick();
        assertEquals(web("share/malls/107/"), next(b).getStringExtra("wx_url"));
    }

    /**
     * Opens the more popup and taps its share item, returning the share dialog that item shows.
     */
    private Dialog moreShare(LitbWebViewActivity a) {
        more(a, "malls").getContentView().findViewById(R.id.more_share_img_layout).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private PopupWindow more(LitbWebViewActivity a, String type) {
        // The looper is advanced a second on each side of the bridge call before the popup is
        // required to be showing. The share data is always object 103's, whatever type is asked
        // for.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        js(a).showPopwindow(type, web("share/malls/103/"), "涩谷109", "d", server.baseUrl() + "/pics/mall_103.png", "103");
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        PopupWindow pw = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(pw.isShowing());
        return pw;
    }

    @Test
    public void reportReviewUsersSystemShareCancelAndClose() throws Exception {
        loginAs("1", "小袋鼠QQ");
        LitbWebViewActivity a = page("malls/104/");
        bar(a, "malls", "104");
        // Once the bar is set up, the more button goes straight to the report screen, carrying
        // this object's type.
        click(a, R.id.common_more_layout);
        Intent report = next(a);
        assertEquals(ErrorCorrectionActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("malls", report.getStringExtra("objectType"));
        click(a, R.id.common_comment_layout);
        assertEquals(104, next(a).getIntExtra("objectId", 0));
        // makeComment opens the comment screen. intentToUserInfo opens the stored user's own
        // profile for id "1" and another user's page for any other id.
        js(a).makeComment("105", "malls");
        assertEquals(CommentActivity.class.getName(), next(a).getComponent().getClassName());
        js(a).intentToUserInfo("1");
        assertEquals("fromcitylist", next(a).getStringExtra("fromtype"));
        js(a).intentToUserInfo("2");
        assertEquals("2", next(a).getStringExtra("OtherUserId"));

        LitbWebViewActivity s = page("malls/106/");
        // A loopback socket that is never accepted serves as an image URL whose load cannot
        // finish. While the socket is open, the WX share waits behind the progress dialog and
        // starts nothing.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            js(s).initFunction("malls", "106", web("share/malls/106/"), "东京中城", "d", "http://127.0.0.1:" + slow.getLocalPort() + "/");
            click(s, R.id.common_share_layout);
            ShadowDialog.getLatestDialog().findViewById(R.id.weixin).performClick();
            waitFor(() -> s.mProgress.isShowing());
            assertNull(shadowOf(s).peekNextStartedActivity());
        } // the image fails: the waiting share goes without it
        assertEquals(web("share/malls/106/"), next(s).getStringExtra("wx_url"));
        assertFalse(s.mProgress.isShowing());
        click(s, R.id.common_share_layout); // the image failed: a later share does not wait for it
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneSession, next(s).getIntExtra("wx_scene", -1));
        // On the first page, the qqwb item wraps an ACTION_SEND intent in a chooser.
        click(a, R.id.common_share_layout);
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.qqwb).performClick();
        Intent sheet = next(a);
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) sheet.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Reopening share and tapping cancel on the same dialog object closes it again.
        click(a, R.id.common_share_layout);
        share.findViewById(R.id.cancel).performClick();
        idle();
        assertFalse(share.isShowing());

        // Clearing the stored userid makes the page act logged out, so makeComment asks for login
        // with fromtype fromcomment.
        FileUtil.saveString("userid", "");
        js(a).makeComment("105", "malls");
        assertEquals("fromcomment", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("fromtype"));
        // On a page opened from the splash, showDetailShareDialog called from a bridge thread
        // still shows its dialog. showToast with "1" then finishes the page and starts the city
        // list.
        LitbWebViewActivity shared = start(LitbWebViewActivity.class, new Intent().putExtra("url", web("malls/105/")).putExtra("from", "splash"));
        bridge(() -> js(shared).showDetailShareDialog("", web("share/goods/1/"), "g", "d"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        js(shared).showToast("1");
        idle();
        assertTrue(shared.isFinishing());
        assertEquals(CityListActivity.class.getName(), next(shared).getComponent().getClassName());
    }

    /**
     * A linear search of the server's reviews by id. A null result means the review is gone, which
     * the delete check relies on.
     */
    private JSONObject review(int id) {
        for (int i = 0; i < server.store().reviews.length(); i++) {
            if (server.store().reviews.optJSONObject(i).optInt("id") == id) {
                return server.store().reviews.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Drains the looper, then checks that the latest dialog is up and that its comment field shows
     * the expected hint.
     */
    private static Dialog replyDialog(String hint) {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(hint, ((EditText) d.findViewById(R.id.comment)).getHint().toString());
        return d;
    }

    @Test
    public void reviewLikeReplyEditAndDelete() throws Exception {
        loginAs("1", "小袋鼠QQ");
        LitbWebViewActivity a = page("guides/11/");
        // With "0" the server gains user 1's like, and with "1" the like is removed again.
        js(a).likeReview("3", "0");
        toast("点赞成功");
        assertEquals("[\"1\"]", review(3).optJSONArray("likes").toString());
        js(a).likeReview("3", "1");
        toast("取消点赞");
        assertEquals("[]", review(3).optJSONArray("likes").toString());

        // Runs on a bridge thread like a real page call. The dialog's hint names the user being
        // replied to.
        bridge(() -> js(a).showReplyDialog("3", "3", "微博好友乙"));
        Dialog d = replyDialog("回复@微博好友乙:");
        // After 200 ms the soft keyboard is up, and send stays disabled until text is entered.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(a.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        assertFalse(d.findViewById(R.id.send_btn).isEnabled());
        ((EditText) d.findViewById(R.id.comment)).setText("谢谢分享");
        d.findViewById(R.id.send_btn).performClick();
        toast("回复成功");
        // The stored reply has the logged-in user as reviewer and the second bridge argument as
        // receiver.
        assertTrue(review(3).optJSONArray("replies").toString().contains("\"reviewer_id\":\"1\",\"receiver_id\":\"3\",\"comment\":\"谢谢分享\""));

        // On this review's menu, morecomment opens the editor with fromtype fromedit and the
        // review id, and fwd removes the review from the server.
        bridge(() -> js(a).showCommentDialog("2", "guide", "1"));
        ShadowDialog.getLatestDialog().findViewById(R.id.morecomment).performClick();
        Intent edit = next(a);
        assertEquals("fromedit", edit.getStringExtra("fromtype"));
        assertEquals("2", edit.getStringExtra("reviewID"));
        bridge(() -> js(a).showCommentDialog("2", "guide", "1"));
        ShadowDialog.getLatestDialog().findViewById(R.id.fwd).performClick();
        toast("删除成功");
        assertNull(review(2));

        // Another user's profile has its own bridge, which is used once it is installed. The like
        // call there only has to run, and nothing about it is asserted.
        MyKangarooActivity other = start(MyKangarooActivity.class,
                new Intent().putExtra("fromtype", "fromotheruser").putExtra("OtherUserId", "3"));
        ShadowWebView page = shadowOf((WebView) other.findViewById(R.id.userinfo_webview));
        waitFor(() -> page.getJavascriptInterface("Android") != null);
        ((WebAppInterface) page.getJavascriptInterface("Android")).likeReview("3", "0"); // no likes there
    }

    @Test
    public void reviewActionsLoginFirstOthersReviewAndFailures() {
        LitbWebViewActivity a = page("guides/12/");
        // Logged out, the reply dialog waits behind a login with fromtype fromreply and request
        // code 5, and appears only once the login result returns.
        js(a).showReplyDialog("3", "3", "微博好友乙");
        loginFor(a, "fromreply", 5);
        Dialog d = replyDialog("回复@微博好友乙:");
        ((EditText) d.findViewById(R.id.comment)).setText("好");
        // After a reply call naming review 99, which the store lacks, sending from the dialog
        // already open gives the failure toast.
        js(a).showReplyDialog("99", "3", "");
        idle();
        d.findViewById(R.id.send_btn).performClick();
        toast("回复失败");

        // With last argument "2" no new dialog appears, so the latest dialog is still the reply
        // dialog.
        js(a).showCommentDialog("1", "malls", "2");
        idle();
        assertSame(d, ShadowDialog.getLatestDialog());
        // For the missing review 99 the menu does show, but its delete item fails.
        js(a).showCommentDialog("99", "malls", "1");
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.fwd).performClick();
        toast("删除失败");
    }
}
