/*
 * Covers another user's profile screen: its header, its follow button, the links in its web view,
 * and the like and reply calls from the reviews page. open waits for the user name, which fills in
 * only after the server answers. openedFrom feeds a link to the web view's client, builds the
 * LitbWebViewActivity it starts and returns the URL that page loads; UserCentreTest uses it too.
 * The checks compare the header text, FollowingDao, and the server's stored follows and reviews.
 */
package com.obsavio.litb.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.obsavio.litb.AppTest;
import com.obsavio.litb.R;
import com.obsavio.litb.database.FollowingDao;
import com.obsavio.litb.ui.WebViewInterface.WebAppInterface;
import com.obsavio.litb.ui.activity.LitbWebViewActivity;
import com.obsavio.litb.ui.activity.MyKangarooActivity;
import com.obsavio.litb.ui.activity.OtherUserCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OtherUserTest extends AppTest {

    private static OtherUserCenterActivity open(String other) {
        OtherUserCenterActivity a = start(OtherUserCenterActivity.class, new Intent().putExtra("OtherUserId", other));
        waitFor(() -> visibleText(a.findViewById(R.id.user_name)).length() > 0);
        return a;
    }

    private static String header(OtherUserCenterActivity a) {
        // Newlines become spaces, so the whole screen compares as one line.
        return visibleText(a.getWindow().getDecorView()).replace("\n", " ");
    }

    /** Taps a link on a profile page: the URL the page it opens loads. */
    static String openedFrom(WebView view, String link) {
        // Calls the client the way a tapped link would. The activity it starts is read from the
        // view's context, which must be an Activity for the cast to hold.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
        Intent next = shadowOf((android.app.Activity) view.getContext()).getNextStartedActivity();
        // create alone is enough for the page to load its URL.
        LitbWebViewActivity page = Robolectric.buildActivity(LitbWebViewActivity.class, next).create().get();
        return shadowOf((WebView) page.findViewById(R.id.common_webview)).getLastLoadedUrl();
    }

    @Test
    public void onlyTheAppsOwnPagesGetUserIdAndApikey() {
        loginAs("3", "微博好友乙");
        WebView view = open("2").findViewById(R.id.webview);
        // A link on the app's own host must carry userid=3 and an apikey. The outside link must
        // carry neither.
        String own = openedFrom(view, server.baseUrl() + "/web/malls/101/");
        assertTrue(own, own.contains("userid=3") && own.contains("apikey="));
        String outside = openedFrom(view, "https://elsewhere.example/sale/");
        assertFalse(outside, outside.contains("userid") || outside.contains("apikey"));
    }

    @Test
    public void showsUserAndFollowToggles() {
        loginAs("3", "微博好友乙");
        OtherUserCenterActivity a = open("2");
        // Before the tap, user 2 has 1 follower. Following raises the count to 2, and unfollowing
        // brings it back to 1.
        assertEquals("个人主页 微博好友甲 关注 0 关注 1 粉丝 ", header(a));
        assertTrue(shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith(server.baseUrl() + "/web/profile/2/ta-reviews/?android="));
        click(a, R.id.follow_btn);
        waitFor(() -> header(a).endsWith("已关注 0 关注 2 粉丝 "));
        assertTrue(new FollowingDao(a).isFollowing("3", "2"));
        click(a, R.id.follow_btn);
        waitFor(() -> header(a).endsWith(" 关注 0 关注 1 粉丝 "));
        assertFalse(new FollowingDao(a).isFollowing("3", "2"));
        // Afterwards user 3, at index 2, follows only user 1 again.
        assertEquals("[\"1\"]", server.store().users.optJSONObject(2).optJSONArray("follows").toString());
    }

    @Test
    public void loggedOutFollowLogsInThenFollows() {
        // While logged out, the follow button opens the login screen. The QQ login makes the user
        // 1, and the wait also sees the local follows filled from the server, including 2.
        OtherUserCenterActivity a = open("3");
        click(a, R.id.follow_btn);
        Intent login = shadowOf(a).getNextStartedActivity();
        MyKangarooActivity k = start(MyKangarooActivity.class, login);
        click(k, R.id.items_login_qq);
        waitFor(() -> k.isFinishing() && new FollowingDao(a).isFollowing("1", "2"));
        // The login result is handed to the profile directly, as the framework would on return,
        // and the pending follow of 3 then goes through.
        shadowOf(a).receiveResult(login, shadowOf(k).getResultCode(), null);
        waitFor(() -> new FollowingDao(a).isFollowing("1", "3"));
        assertTrue(server.store().users.optJSONObject(0).optJSONArray("follows").toString().contains("\"3\""));
    }

    @Test
    public void likeAndReplyOnTheReviewsPage() {
        loginAs("4", "袋鼠微信");
        OtherUserCenterActivity a = open("2");
        // Calls the JavaScript bridge directly, the way the page's script would.
        WebAppInterface page = new WebAppInterface(a);
        page.likeReview("1", "0");
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store().reviews.optJSONObject(0).optJSONArray("likes").toString().contains("\"4\""));
        page.showReplyDialog("1", "2", "微博好友甲");
        a.mReplyDialog.getCommentText().setText("谢谢分享");
        a.mReplyDialog.findViewById(R.id.send_btn).performClick();
        waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store().reviews.optJSONObject(0).optJSONArray("replies").toString()
                .contains("{\"id\":1,\"reviewer_id\":\"4\",\"receiver_id\":\"2\",\"comment\":\"谢谢分享\"}"));
        // After a reply, the page is told to reload its reviews through a javascript: URL.
        assertEquals("javascript:getReviews()", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
