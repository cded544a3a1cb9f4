/*
 * Checks the bind list: binding and unbinding WeChat, QQ and Weibo, each row's status label, the
 * toasts, and the server's binds array. binds finds a user by user_id rather than by position and
 * fails the test if no user matches. answerWeixin runs WeChat's entry screen on the intent the
 * list started, then moves the list through stop and restart so it picks up the answer when it
 * comes back to the front. One test sends sign-in results that no started sign-in expects and
 * checks that the list stays open.
 */
package com.obsavio.litb.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obsavio.litb.AppTest;
import com.obsavio.litb.R;
import com.obsavio.litb.ui.activity.BindListActivity;
import com.obsavio.litb.ui.activity.MyKangarooActivity;
import com.obsavio.litb.wxapi.WXEntryActivity;
import com.tencent.connect.common.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BindAccountsTest extends AppTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String binds(String uid) {
        // Linear search by user_id. An unknown id throws AssertionError with the id as its
        // message.
        for (int i = 0; i < server.store().users.length(); i++) {
            JSONObject user = server.store().users.optJSONObject(i);
            if (uid.equals(user.optString("user_id"))) {
                return user.optJSONArray("binds").toString();
            }
        }
        throw new AssertionError(uid);
    }

    /** WeChat's answer: its entry screen runs, then the bind list comes back to the front. */
    private static void answerWeixin(ActivityController<BindListActivity> list) {
        Intent wx = shadowOf(list.get()).getNextStartedActivity();
        // The list must have started WeChat's entry screen, or the bind hand-off never began.
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
        // pause, stop, restart, start and resume are the lifecycle of returning from another app.
        // The list reads the answer during that return.
        list.pause().stop().restart().start().resume();
    }

    @Test
    public void unbindsAndBindsWeixinFromMyKangaroo() {
        loginAs("4", "袋鼠微信");
        MyKangarooActivity me = start(MyKangarooActivity.class, new Intent().putExtra("fromtype", "fromcitylist"));
        // The bind item gets its listener only once the user data has loaded, so the click waits
        // for it.
        waitFor(() -> me.mBindAccount.hasOnClickListeners());
        click(me, R.id.items_bind);
        ActivityController<BindListActivity> c =
                Robolectric.buildActivity(BindListActivity.class, shadowOf(me).getNextStartedActivity()).setup();
        BindListActivity list = c.get();
        waitFor(() -> text(list, R.id.wxstatus).equals("已绑定"));
        // User 4 has only WeChat bound, so QQ and Weibo both read as unbound.
        assertEquals("未绑定未绑定", text(list, R.id.qqstatus) + text(list, R.id.wbstatus));

        // The first tap unbinds the bound account. The second tap binds it again through WeChat's
        // entry screen.
        click(list, R.id.wxlayout);
        waitFor(() -> text(list, R.id.wxstatus).equals("未绑定"));
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", binds("4"));

        click(list, R.id.wxlayout);
        answerWeixin(c);
        waitFor(() -> text(list, R.id.wxstatus).equals("已绑定"));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(binds("4").contains("wx-openid-3001"));
    }

    /** A sign-in result reaching the list with no QQ or Weibo sign-in going (recreated, or WeChat). */
    @Test
    public void resultsWithNoQqOrWeiboLoginGoingAreIgnored() {
        loginAs("1", "小袋鼠QQ");
        ActivityController<BindListActivity> c = Robolectric.buildActivity(BindListActivity.class, new Intent()).setup();
        shadowOf(c.get()).callOnActivityResult(Constants.REQUEST_LOGIN, Activity.RESULT_CANCELED, null);
        // Both request codes arrive when no sign-in has started, and arrive again after a WeChat
        // tap, which starts no QQ or Weibo sign-in.
        shadowOf(c.get()).callOnActivityResult(32973, Activity.RESULT_CANCELED, null);
        click(c.get(), R.id.wxlayout);
        shadowOf(c.get()).callOnActivityResult(32973, Activity.RESULT_CANCELED, null);
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void bindsQqAndWeiboAgainButNotAWeixinBoundElsewhere() {
        loginAs("1", "小袋鼠QQ");
        ActivityController<BindListActivity> c = Robolectric.buildActivity(BindListActivity.class, new Intent()).setup();
        BindListActivity list = c.get();
        waitFor(() -> text(list, R.id.qqstatus).equals("已绑定"));
        // Each pair is a row's layout id and status id. Both QQ and Weibo are unbound and then
        // bound again.
        for (int[] row : new int[][] {{R.id.qqlayout, R.id.qqstatus}, {R.id.wblayout, R.id.wbstatus}}) {
            click(list, row[0]);
            waitFor(() -> text(list, row[1]).equals("未绑定"));
            click(list, row[0]);
            waitFor(() -> text(list, row[1]).equals("已绑定"));
            assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        }
        // The ids searched for are the ones the rebinding stored on the server.
        assertTrue(binds("1").contains("qq-openid-1001") && binds("1").contains("5001001"));

        // Here the WeChat answer is bound to another user, so binding fails and no wx-openid
        // reaches user 1's binds.
        click(list, R.id.wxlayout);
        answerWeixin(c);
        waitFor(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未绑定", text(list, R.id.wxstatus));
        assertFalse(binds("1").contains("wx-openid"));
    }
}
