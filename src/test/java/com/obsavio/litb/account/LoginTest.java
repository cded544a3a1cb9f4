/*
 * Exercises the user centre's sign-in paths, QQ, Weibo and WeChat, against the server and the
 * values saved through FileUtil. open clears the stored user id and builds the activity with a
 * fromtype extra. weChat plays out the WeChat hand-off: it pauses the centre, runs WXEntryActivity
 * with an openId and resumes the centre. The tests check the stored user, the favourites taken
 * from the server, the bind icons, the result code for each fromtype, a pending favourite toggled
 * after login, and failures.
 */
package com.obsavio.litb.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.obsavio.litb.AppTest;
import com.obsavio.litb.LoginUtil.Login;
import com.obsavio.litb.R;
import com.obsavio.litb.database.FavoriteDao;
import com.obsavio.litb.model.FavoriteItem;
import com.obsavio.litb.ui.activity.CommentActivity;
import com.obsavio.litb.ui.activity.MyKangarooActivity;
import com.obsavio.litb.util.FileUtil;
import com.obsavio.litb.wxapi.WXEntryActivity;
import com.tencent.connect.common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.TreeSet;

public class LoginTest extends AppTest {

    private static ActivityController<MyKangarooActivity> open(String fromtype) {
        // Clearing userid before setup makes every open start logged out, whatever an earlier step
        // stored.
        FileUtil.saveString("userid", "");
        return Robolectric.buildActivity(MyKangarooActivity.class, new Intent().putExtra("fromtype", fromtype)).setup();
    }

    /** WeChat: the stand-in starts WXEntryActivity (null openId: the user never answers), then the user comes back. */
    private static void weChat(ActivityController<MyKangarooActivity> c, String openId) {
        click(c.get(), R.id.items_login_wx);
        Intent answer = shadowOf(c.get()).getNextStartedActivity();
        // pause and stop mirror the centre going behind WeChat. restart and resume bring it back,
        // so its resume code sees the answer.
        c.pause().stop();
        // A null openId skips the entry screen entirely, like a user who never answers WeChat.
        if (openId != null) {
            start(WXEntryActivity.class, answer.putExtra("wx_openId", openId));
        }
        c.restart().resume();
    }

    private static int icon(MyKangarooActivity a, int id) {
        // getCreatedFromResId returns the resource the drawable was made from, so icons can be
        // compared as R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void qqLoginStoresUserReplacesFavouritesAndShowsCentre() {
        MyKangarooActivity a = open("fromcitylist").get();
        // This local favourite, 999 of type mall under user 1, is absent after login. The list
        // ends up holding only 101mall and 11guide, so the login replaces the local favourites
        // rather than merging with them.
        new FavoriteDao(a).insert("1", 999, "mall");
        click(a, R.id.items_login_qq);
        waitFor(() -> visibleText(a.findViewById(R.id.user_follower_cnt)).equals("1\n"));
        assertEquals("1", FileUtil.loadString("userid"));
        assertEquals("小袋鼠QQ", FileUtil.loadString("UserName"));
        assertTrue(FileUtil.loadString("wxHeadImgUrl").endsWith("/pics/avatar_qq.png"));
        TreeSet<String> favs = new TreeSet<>();
        // Each entry is object_id followed by type, for example 101 and mall give 101mall. The
        // TreeSet sorts them, so the string does not depend on the order the DAO returns.
        for (FavoriteItem f : new FavoriteDao(a).listAllItem("1")) favs.add(f.object_id + f.type);
        assertEquals("[101mall, 11guide]", favs.toString());
        assertEquals(View.GONE, a.findViewById(R.id.login).getVisibility());
        assertTrue(visibleText(a.findViewById(R.id.user_info)).contains("设置"));
        assertTrue(visibleText(a.findViewById(R.id.header_bg)).startsWith("小袋鼠QQ\n1\n关注\n1\n粉丝"));
        assertEquals(R.drawable.binded_qq, icon(a, R.id.qqbind));
        assertEquals(R.drawable.binded_weibo, icon(a, R.id.wbbind));
        assertEquals(R.drawable.binding_weixin, icon(a, R.id.wxbind));
    }

    @Test
    public void weiboAndWeChatLogIn() {
        MyKangarooActivity a = open("fromcitylist").get();
        click(a, R.id.items_login_wb);
        // Weibo logs in as user 1. WeChat with wx-openid-3001 then gives user 4, and an openId the
        // server doesn't know gives a new user 5.
        waitFor(() -> FileUtil.loadString("userid").equals("1"));
        ActivityController<MyKangarooActivity> c = open("fromcitylist");
        weChat(c, "wx-openid-3001");
        waitFor(() -> FileUtil.loadString("userid").equals("4"));
        assertEquals("袋鼠微信", FileUtil.loadString("UserName"));
        // This is a wait rather than a plain check, because the icon changes only once the user
        // data has come back.
        waitFor(() -> icon(c.get(), R.id.wxbind) == R.drawable.binded_weixin);
        weChat(open("fromcitylist"), "wx-openid-new");
        waitFor(() -> FileUtil.loadString("userid").equals("5"));
        assertTrue(Login.isLogin());
    }

    @Test
    public void loginForResultReturnsAsFromtypeSays() {
        // types and codes pair by index: fromreply expects result code 6 and fromcomment expects
        // 0.
        String[] types = {"fromreply", "fromcommentdialog", "fromcommentdialogtoedit", "fromotherInfo", "fromcomment"};
        int[] codes = {6, 2, 4, 2, 0};
        // fromcomment, the last type in the array, uses this id. The activity it leaves in a
        // starts CommentActivity with objectId 101.
        FileUtil.saveInt("preCommentId", 101);
        MyKangarooActivity a = null;
        for (int i = 0; i < types.length; i++) {
            // k is assigned once per pass, so the lambda can capture it. a is reassigned on every
            // pass and keeps the last activity for the checks after the loop.
            MyKangarooActivity k = a = open(types[i]).get();
            click(k, R.id.items_login_qq);
            waitFor(k::isFinishing);
            assertEquals(types[i], codes[i], shadowOf(k).getResultCode());
        }
        Intent comment = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(101, comment.getIntExtra("objectId", 0));
    }

    @Test
    public void pendingFavouriteIsToggledAfterLogin() {
        // Favourite 102 of type mall is left pending. Both passes log in as user 4, so the first
        // pass adds it and the second removes it; added runs true and then false.
        FileUtil.saveInt("preFavoriteId", 102);
        FileUtil.saveString("preFavoriteType", "mall");
        for (boolean added : new boolean[] {true, false}) {
            ActivityController<MyKangarooActivity> c = open("fromlitbwebview");
            weChat(c, "wx-openid-3001");
            // User 4 is index 3. The server's favourites and the local FavoriteDao must agree
            // before the wait ends.
            waitFor(() -> server.store().users.optJSONObject(3).optJSONArray("favorites").toString()
                    .contains("102") == added && new FavoriteDao(c.get()).isFavorite(102, "4", "mall") == added);
            // The looper clock moves on two seconds before the result code is read.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(android.app.Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        }
    }

    @Test
    public void aQqResultWithNoQqLoginGoingIsIgnored() {
        MyKangarooActivity a = open("fromcitylist").get();
        // A QQ result arriving when no QQ login was started must leave the login buttons visible.
        shadowOf(a).callOnActivityResult(Constants.REQUEST_LOGIN, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.login).getVisibility());
    }

    @Test
    public void failedLoginShowsLoginFailedAndTheButtons() {
        // With null the entry screen never runs; with an empty string it runs with that openId.
        // Both must show the failure toast, keep userid empty and keep the login buttons visible.
        for (String openId : new String[] {null, ""}) {
            // Clearing old toasts means the wait can only match this round's toast.
            ShadowToast.reset();
            ActivityController<MyKangarooActivity> c = open("fromcitylist");
            weChat(c, openId);
            waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("", FileUtil.loadString("userid"));
            assertEquals(View.VISIBLE, c.get().findViewById(R.id.login).getVisibility());
            assertEquals(View.GONE, c.get().findViewById(R.id.user_info).getVisibility());
        }
    }
}
