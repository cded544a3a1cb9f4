/*
 * Checks the following and follower lists against the server's stored users. It covers the rows
 * shown, a row opening that user's centre, and the status button changing follows both on the
 * server and in the local FollowingDao. rows waits until the list's visible text equals an exact
 * string, so each check also fixes the row order and the button labels. follows reads a user's
 * follows array as JSON text.
 */
package com.obsavio.litb.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obsavio.litb.AppTest;
import com.obsavio.litb.R;
import com.obsavio.litb.database.FollowingDao;
import com.obsavio.litb.ui.activity.FollowerListActivity;
import com.obsavio.litb.ui.activity.FollowingListActivity;
import com.obsavio.litb.ui.activity.OtherUserCenterActivity;

import org.junit.Test;

public class FollowListTest extends AppTest {

    private static ViewGroup rows(Activity a, int list, String text) {
        ViewGroup rows = a.findViewById(list);
        // The lambda reads the list again on each check. Because the text must match exactly, an
        // extra row or a different label keeps the wait from passing.
        waitFor(() -> visibleText(rows).equals(text));
        return rows;
    }

    private static String follows(int user) {
        // User ids count from 1 and the JSON array from 0, so user 3 is element 2.
        return server.store().users.optJSONObject(user - 1).optJSONArray("follows").toString();
    }

    @Test
    public void ownFollowingListOpensRowsAndUnfollowsToEmpty() {
        loginAs("3", "微博好友乙");
        FollowingListActivity a = start(FollowingListActivity.class, new Intent());
        ViewGroup rows = rows(a, R.id.following_list_layout, "已关注\n小袋鼠QQ\n");
        assertTrue(new FollowingDao(a).isFollowing("3", "1"));
        // Tapping the row body opens the other user's centre, and that user's id travels in the
        // OtherUserId extra.
        rows.getChildAt(0).performClick();
        Intent user = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherUserCenterActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("1", user.getStringExtra("OtherUserId"));
        // It is the status button inside the row, not the row itself, that unfollows. The list
        // then empties and the empty view shows.
        rows.getChildAt(0).findViewById(R.id.statusLayout).performClick();
        waitFor(() -> rows.getChildCount() == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_layout).getVisibility());
        assertEquals("[]", follows(3));
        assertFalse(new FollowingDao(a).isFollowing("3", "1"));
    }

    @Test
    public void followerListFollowsBack() {
        loginAs("2", "微博好友甲");
        FollowerListActivity a = start(FollowerListActivity.class, new Intent());
        // Follower 1 is not yet followed back, so the row shows the follow label. Tapping its
        // button flips the label, which the second rows call waits for.
        ViewGroup rows = rows(a, R.id.follower_list_layout, "关注\n小袋鼠QQ\n");
        rows.getChildAt(0).findViewById(R.id.statusLayout).performClick();
        rows(a, R.id.follower_list_layout, "已关注\n小袋鼠QQ\n");
        assertEquals("[\"1\"]", follows(2));
        assertTrue(new FollowingDao(a).isFollowing("2", "1"));
    }

    @Test
    public void ownRowOpensNothingAndNoOneShowsEmptyView() {
        loginAs("2", "微博好友甲");
        // With otherId set, the list shows user 1's follows, where the logged-in user 2 is the
        // only row. Tapping one's own row starts nothing.
        FollowingListActivity a = start(FollowingListActivity.class, new Intent().putExtra("otherId", "1"));
        rows(a, R.id.following_list_layout, "关注\n微博好友甲\n").getChildAt(0).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        // User 4 has no followers, so the follower list shows the empty view and holds zero rows.
        loginAs("4", "袋鼠微信");
        FollowerListActivity b = start(FollowerListActivity.class, new Intent());
        waitFor(() -> b.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ViewGroup) b.findViewById(R.id.follower_list_layout)).getChildCount());
    }
}
