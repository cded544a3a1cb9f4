/*
 * Checks the user centre both for the logged-in user and for another user opened with
 * fromotheruser. open waits for the name row to fill before the test acts. eachLinkOpensItsScreen
 * pairs each link id with what it should open, either an activity's simple name or a path on the
 * server, and tells the two apart by whether the intent has a url extra. The follow tests check
 * the server's follows and FollowingDao, including the logged-out path that goes through the login
 * screen's result.
 */
package com.obsavio.litb.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.obsavio.litb.AppTest;
import com.obsavio.litb.R;
import com.obsavio.litb.database.FollowingDao;
import com.obsavio.litb.ui.activity.MyKangarooActivity;

import org.junit.Test;

public class UserCentreTest extends AppTest {

    private static MyKangarooActivity open(String fromtype, String other) {
        MyKangarooActivity a = start(MyKangarooActivity.class,
                new Intent().putExtra("fromtype", fromtype).putExtra("OtherUserId", other));
        waitFor(() -> visibleText(a.findViewById(R.id.items_user_name)).length() > 0);
        return a;
    }

    private static String follows(int user) {
        // User ids count from 1 and the JSON array from 0.
        return server.store().users.optJSONObject(user - 1).optJSONArray("follows").toString();
    }

    @Test
    public void eachLinkOpensItsScreen() {
        loginAs("2", "微博好友甲");
        MyKangarooActivity a = open("fromcitylist", null);
        assertTrue(visibleText(a.findViewById(R.id.header_bg)).endsWith("0\n关注\n1\n粉丝\n"));
        int[] links = {R.id.user_follower_area, R.id.user_following_area, R.id.items_bind, R.id.find_friend,
                R.id.items_settings, R.id.items_review, R.id.items_guide, R.id.items_shop, R.id.area_friend};
        String[] opens = {"FollowerListActivity", "FollowingListActivity", "BindListActivity", "FindFriendsActivity",
                "SettingsActivity", "/web/profile/2/reviews/", "/web/profile/2/guide/", "/web/profile/2/malls-brands/",
                "/web/profile/2/other-reviews/?android="};
        // opens[i] belongs to links[i]. The first five entries are activities matched by class
        // name; the rest are URL prefixes on the server.
        for (int i = 0; i < links.length; i++) {
            click(a, links[i]);
            Intent next = shadowOf(a).getNextStartedActivity();
            String url = next.getStringExtra("url");
            // The dot in front of the name means a class whose name merely ends with, for example,
            // FollowerListActivity cannot match.
            assertTrue(opens[i], url == null ? next.getComponent().getClassName().endsWith("." + opens[i])
                    : url.startsWith(server.baseUrl() + opens[i]));
        }
    }

    @Test
    public void fromOtherUserShowsThatUserAndFollowToggles() {
        loginAs("3", "微博好友乙");
        MyKangarooActivity a = open("fromotheruser", "4");
        assertTrue(visibleText(a.findViewById(R.id.header_bg)).startsWith("袋鼠微信\n关注\n0\n关注\n0\n粉丝"));
        assertEquals(server.baseUrl() + "/web/profile/4/",
                shadowOf((WebView) a.findViewById(R.id.userinfo_webview)).getLastLoadedUrl());
        click(a, R.id.user_follow_btn);
        // Following from this page finishes the activity. User 3 then follows both 1 and 4.
        waitFor(a::isFinishing);
        assertEquals("[\"1\",\"4\"]", follows(3));
        assertTrue(new FollowingDao(a).isFollowing("3", "4"));
    }

    @Test
    public void outsideLinkOnAnotherUsersPageGetsNoUserIdOrApikey() {
        loginAs("3", "微博好友乙");
        WebView view = open("fromotheruser", "4").findViewById(R.id.userinfo_webview);
        String url = OtherUserTest.openedFrom(view, "https://elsewhere.example/sale/");
        assertFalse(url, url.contains("userid") || url.contains("apikey"));
    }

    @Test
    public void loggedOutFollowLogsInFirst() {
        MyKangarooActivity a = open("fromotheruser", "3");
        click(a, R.id.user_follow_btn);
        Intent login = shadowOf(a).getNextStartedActivity();
        // The login screen gets fromotherInfo, so its result comes back to this page.
        assertEquals("fromotherInfo", login.getStringExtra("fromtype"));
        MyKangarooActivity back = start(MyKangarooActivity.class, login);
        // The first pass backs out of the login screen, and the page must neither follow nor
        // finish on that result. The second pass logs in by QQ, after which the page finishes and
        // user 1 follows 3.
        click(back, R.id.header_bar_return);
        shadowOf(a).receiveResult(login, shadowOf(back).getResultCode(), null);
        MyKangarooActivity k = start(MyKangarooActivity.class, login);
        click(k, R.id.items_login_qq);
        waitFor(k::isFinishing);
        shadowOf(a).receiveResult(login, shadowOf(k).getResultCode(), null);
        waitFor(a::isFinishing);
        assertTrue(follows(1).contains("\"3\""));
    }
}
