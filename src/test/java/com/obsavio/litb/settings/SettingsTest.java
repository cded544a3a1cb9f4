/*
 * Drives the settings screen in Robolectric. The logged-in path reaches it from the profile screen
 * and checks the feedback mail intent, the about page and logout. A logged-out start checks that
 * the logout button is hidden and that a toast appears when no mail app resolves. Both feedback
 * tests turn on checkActivities(true), which makes a start with no matching activity throw. That
 * is why the first test registers a fake mail composer before anything else.
 */
package com.obsavio.litb.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.obsavio.litb.AppTest;
import com.obsavio.litb.R;
import com.obsavio.litb.ui.activity.MyKangarooActivity;
import com.obsavio.litb.ui.activity.SettingsActivity;
import com.obsavio.litb.util.FileUtil;
import com.obsavio.litb.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {
    /**
     * Shared setup for the first two tests. It logs in as user "1" before opening the profile, so
     * the settings screen reached through items_settings belongs to a logged-in user and shows the
     * logout button.
     */
    private Activity settingsFromProfile() throws Exception {
        loginAs("1", "小袋鼠QQ");
        MyKangarooActivity me = start(MyKangarooActivity.class, new Intent().putExtra("fromtype", "fromcitylist"));
        click(me, R.id.items_settings);
        return follow(me);
    }

    @Test
    public void settingsMailsFeedbackOpensAboutAndLogsOut() throws Exception {
        // Registers a composer for SENDTO with the mailto scheme so the feedback intent resolves.
        // Without it, checkActivities(true) would make the start throw.
        ComponentName mail = new ComponentName("org.mail", "org.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, filter);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A non-null response is set here so the final assertion can show that logout clears it.
        WXEntryActivity.kangarooResp = new SendAuth.Resp();
        Activity settings = settingsFromProfile();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.log_out_btn).getVisibility());

        click(settings, R.id.feedback_layout);
        Intent sent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto", sent.getData().getScheme());
        assertNull(ShadowToast.getTextOfLatestToast());

        click(settings, R.id.about_layout);
        assertTrue(follow(settings).findViewById(R.id.about_version).isShown());

        click(settings, R.id.log_out_btn);
        assertTrue(settings.isFinishing());
        // Logout is checked by each stored login key reading back as an empty string.
        for (String key : new String[] {"userid", "UserName", "wxHeadImgUrl"}) assertEquals("", FileUtil.loadString(key));
        assertNull(WXEntryActivity.kangarooResp);
    }

    @Test
    public void aboutShowsManifestVersion() throws Exception {
        Activity settings = settingsFromProfile();
        click(settings, R.id.about_layout);
        Activity about = follow(settings);
        assertEquals("Version 1.1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        click(about, R.id.about_back);
        assertTrue(about.isFinishing());
    }

    @Test
    public void loggedOutHidesLogOutAndNoMailAppToasts() {
        // No mail activity is registered in this test, so the screen must show its toast rather
        // than start the feedback intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SettingsActivity settings = start(SettingsActivity.class, null);
        assertEquals(View.GONE, settings.findViewById(R.id.log_out_btn).getVisibility());
        click(settings, R.id.feedback_layout);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("请安装邮件客户端程序", ShadowToast.getTextOfLatestToast());
    }
}
