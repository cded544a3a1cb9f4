/*
 * Covers finding friends through a bound third-party account: binding it from the bind list,
 * opening the friends list, following, unfollowing and inviting from that list, sharing the app,
 * and a bind refused for another user. me logs in and opens the personal screen, findFriends
 * presses its find-friends button, and friends waits for the next started activity and returns its
 * list. rows turns the list into one "|"-separated line, and user reads arrays from the server's
 * user records to check what each action stored.
 */
package com.obsavio.litb.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavio.litb.AppTest;
import com.obsavio.litb.R;
import com.obsavio.litb.database.WeiboFriendsDao;
import com.obsavio.litb.model.WeiboFriend;
import com.obsavio.litb.ui.activity.BindListActivity;
import com.obsavio.litb.ui.activity.FindFriendsActivity;
import com.obsavio.litb.ui.activity.MyKangarooActivity;
import com.obsavio.litb.ui.activity.WeiboFriendsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class FindFriendsTest extends AppTest {

    private static MyKangarooActivity me(String uid, String name) {
        loginAs(uid, name);
        MyKangarooActivity me = start(MyKangarooActivity.class, new Intent().putExtra("fromtype", "fromcitylist"));
        // Returns only once the find-friends view has a click listener, so the caller's click is
        // handled.
        waitFor(() -> me.mFindFriends.hasOnClickListeners());
        return me;
    }

    private static FindFriendsActivity findFriends(MyKangarooActivity me) throws Exception {
        click(me, R.id.find_friend);
        FindFriendsActivity find = (FindFriendsActivity) follow(me);
        waitFor(() -> find.findViewById(R.id.wbStatus).hasOnClickListeners());
        return find;
    }

    private static ListView friends(FindFriendsActivity find) throws Exception {
        // The list screen is started asynchronously, so its intent is awaited before follow
        // launches it.
        waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
        return ((WeiboFriendsActivity) follow(find)).findViewById(R.id.weibofriends_list);
    }

    private static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's text is trimmed and its newlines become spaces, giving segments like "已关注
            // 微博好友甲". A row with no visible text adds an empty segment, which is how a divider
            // shows up as "||".
            s.append(visibleText(list.getChildAt(i)).trim().replace('\n', ' ')).append('|');
        }
        return s.toString();
    }

    /**
     * Clicks the status button of the first row whose text contains name, then idles the main
     * looper so the click's work runs. A name that matches no row fails the test.
     */
    private static void press(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleText(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).findViewById(R.id.status).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * index is a position in the store's users array, not a user id. If the key holds no array,
     * optJSONArray gives null and toString throws.
     */
    private static String user(int index, String key) {
        return server.store().users.optJSONObject(index).optJSONArray(key).toString();
    }

    @Test
    public void bindingWeiboListsMutualFollowersGrouped() throws Exception {
        MyKangarooActivity me = me("1", "小袋鼠QQ");
        click(me, R.id.items_bind);
        BindListActivity binds = (BindListActivity) follow(me);
        waitFor(() -> ((TextView) binds.findViewById(R.id.wbstatus)).getText().toString().equals("已绑定"));
        // Tapping the bound row unbinds the account. Waiting until its id leaves the stored binds
        // means the bind below starts from an unbound state.
        click(binds, R.id.wblayout);
        waitFor(() -> !user(0, "binds").contains("5001001"));

        FindFriendsActivity find = findFriends(me);
        assertEquals("发现好友\n微博好友\n绑定\n", visibleText(find.getWindow().getDecorView()));
        // The status button binds the account again and opens the list: followed and
        // not-yet-followed friends first, then a divider, then friends to invite.
        click(find, R.id.wbStatus);
        ListView list = friends(find);
        assertTrue(user(0, "binds").contains("5001001"));
        waitFor(() -> rows(list).equals("已关注 微博好友甲|关注 微博好友乙||邀请 微博好友丙|邀请 微博好友丁|"));
    }

    @Test
    public void rowButtonsFollowUnfollowInviteAndTopRightSharesTheApp() throws Exception {
        FindFriendsActivity find = findFriends(me("1", "小袋鼠QQ"));
        assertEquals(View.VISIBLE, find.findViewById(R.id.statusLayout).getVisibility());
        // The status layout is visible and opens the same list as the status button.
        click(find, R.id.statusLayout);
        ListView list = friends(find);
        waitFor(() -> rows(list).startsWith("已关注 微博好友甲|关注 微博好友乙|"));
        // Following a friend adds their id to the stored follows, giving ["2","3"]. Pressing again
        // unfollows, leaving ["2"].
        press(list, "微博好友乙");
        waitFor(() -> rows(list).startsWith("已关注 微博好友甲|已关注 微博好友乙|"));
        assertEquals("[\"2\",\"3\"]", user(0, "follows"));
        press(list, "微博好友乙");
        waitFor(() -> rows(list).startsWith("已关注 微博好友甲|关注 微博好友乙|"));
        assertEquals("[\"2\"]", user(0, "follows"));

        press(list, "微博好友丙");
        // After inviting a friend, the top-right button shares the app. The second-to-last stub
        // post is the invite that mentions the friend, and the last one, the share, mentions no
        // one.
        click((WeiboFriendsActivity) list.getContext(), R.id.iv_right);
        List<ShadowLog.LogItem> posts = ShadowLog.getLogsForTag("WeiboStub");
        assertTrue(posts.get(posts.size() - 2).msg.contains("@微博好友丙 请戳链接下载"));
        assertFalse(posts.get(posts.size() - 1).msg.contains("@"));
    }

    @Test
    public void aSingleFriendIsCheckedWithTheServerAndTheDividerOpensNothing() {
        loginAs("1", "小袋鼠QQ");
        // A friend that exists only in the local database, with following "0". The list shows that
        // row plus a divider, and clicking the divider at position 1 starts no activity.
        WeiboFriend friend = new WeiboFriend();
        friend.user_id = "1";
        friend.other_id = "0";
        friend.third_id = "5002001";
        friend.following = "0";
        friend.name = "微博好友甲";
        new WeiboFriendsDao(RuntimeEnvironment.getApplication()).insert(friend);
        WeiboFriendsActivity w = start(WeiboFriendsActivity.class, new Intent());
        ListView list = w.findViewById(R.id.weibofriends_list);
        waitFor(() -> rows(list).equals("关注 微博好友甲||"));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertNull(shadowOf(w).getNextStartedActivity());
    }

    @Test
    public void bindingAWeiboBoundToAnotherUserFails() throws Exception {
        // User "4" tries to bind an account that is already bound to another user. The result is a
        // failure toast, no list screen, and user index 3 keeps only the binding it already had.
        FindFriendsActivity find = findFriends(me("4", "袋鼠微信"));
        click(find, R.id.wbStatus);
        waitFor(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(find).getNextStartedActivity());
        assertEquals("[{\"third_type\":1,\"third_userid\":\"wx-openid-3001\"}]", user(3, "binds"));
    }
}
