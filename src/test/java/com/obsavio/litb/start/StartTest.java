/*
 * Covers the launch path. The splash screen waits two seconds and then starts the guide on the
 * first run, the city list on later runs, or a web page when opened by a shared link. When
 * location is off, the splash first shows a dialog and holds its timer until the dialog is
 * answered. It is answered either by coming back from the location settings or by the dialog's
 * other button. The guide test jumps to the last of three pager pages and checks that only that
 * page leads on and finishes the guide.
 */
package com.obsavio.litb.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.obsavio.litb.AppTest;
import com.obsavio.litb.R;
import com.obsavio.litb.application.BoxApplication;
import com.obsavio.litb.request.Host;
import com.obsavio.litb.ui.activity.CityListActivity;
import com.obsavio.litb.ui.activity.GuidingActivity;
import com.obsavio.litb.ui.activity.LitbWebViewActivity;
import com.obsavio.litb.ui.activity.SplashAcitity;
import com.obsavio.litb.util.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

public class StartTest extends AppTest {

    /**
     * A null intent means a plain launch, so the package's launcher intent is used. The
     * shared-link test passes its own VIEW intent instead.
     */
    private static SplashAcitity splash(Intent intent) {
        return start(SplashAcitity.class, intent != null ? intent : RuntimeEnvironment.getApplication()
                .getPackageManager().getLaunchIntentForPackage("com.obsavio.litb"));
    }

    /** The screen the splash opens once its 2 s have passed, or null. */
    private static String next(Activity splash) {
        // Advances the main looper by the splash delay. The peek leaves the started intent queued,
        // so a caller can still take it afterwards with getNextStartedActivity.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void launcherStartsSplashThenGuideOnceThenCityList() {
        SplashAcitity first = splash(null);
        assertTrue(first.getApplication() instanceof BoxApplication);
        // the code asks for no permission at run time, so it targets a level that grants them at install
        assertTrue(first.getApplicationInfo().targetSdkVersion < 23);
        assertEquals(first.getString(R.string.app_name) + "\n", visibleText(first.findViewById(android.R.id.content)));
        assertEquals(GuidingActivity.class.getName(), next(first));
        // The first run stores the "guiding" flag, which is why the second splash below skips the
        // guide and goes to the city list.
        assertTrue(FileUtil.loadBoolean(first, "guiding", false));
        assertEquals(CityListActivity.class.getName(), next(splash(null)));
    }

    @Test
    public void noLocationProviderAsksThenGoesOnEitherWay() {
        // With location turned off, the splash shows its dialog instead of scheduling the next
        // screen.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLocationEnabled(false);
        SplashAcitity splash = splash(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("开启GPS\n开启GPS可以帮你快速找到附近的购物中心\n去设置\n开启\n",
                visibleText(dialog.getWindow().getDecorView()));
        // The open dialog holds the timer: two seconds pass and nothing has been started.
        assertNull(next(splash));
        // In the code, dialog_cancel is the button that opens the location settings.
        dialog.findViewById(R.id.dialog_cancel).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertNull(next(splash));
        // Returning from settings dismisses the dialog and lets the timer run. It still leads to
        // the guide, because the guide flag was never set in this test.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);
        assertFalse(dialog.isShowing());
        assertEquals(GuidingActivity.class.getName(), next(splash));

        // A second splash, now past the first run: dialog_ok closes the dialog and goes straight
        // on to the city list.
        splash = splash(null);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(CityListActivity.class.getName(), next(splash));
    }

    @Test
    public void sharedLinkOpensItsWebPage() {
        // Each pair is a link and the path expected after the web host. The malls link drops
        // "share/", while the reviews link keeps it.
        String[][] links = {{"https://m.shop.example/v110/share/malls/101/", "malls/101/"},
                {"https://m.shop.example/v110/share/reviews/7/", "share/reviews/7/"}};
        for (String[] link : links) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link[0])).addCategory(Intent.CATEGORY_BROWSABLE);
            // The manifest's filter must route the browsable link to the splash, not straight to
            // the web page.
            assertEquals(SplashAcitity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(view, 0).activityInfo.name);
            SplashAcitity splash = splash(view);
            assertEquals(LitbWebViewActivity.class.getName(), next(splash));
            Intent web = shadowOf(splash).getNextStartedActivity();
            // The page URL is rebuilt on the app's own web host, whatever host the link had.
            assertEquals(Host.getKangarooWebHost() + link[1], web.getStringExtra("url"));
            // The "from" extra marks a page opened from a shared link; WebPageTest shows such a
            // page opening the city list when it closes.
            assertEquals("splash", web.getStringExtra("from"));
        }
        // a link without "share/" is no shared link: the splash goes on as a plain start
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.shop.example/v110/malls/101/"));
        assertEquals(GuidingActivity.class.getName(), next(splash(other)));
    }

    @Test
    public void guideLeadsOnFromItsLastPage() throws Exception {
        SplashAcitity splash = splash(null);
        // Runs the first-launch timer so the splash has started the guide before follow is called.
        next(splash);
        GuidingActivity guide = (GuidingActivity) follow(splash);
        ViewPager pager = guide.mViewPager;
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last page without animation. After idling, the pager's two children are
        // expected to be page 3 and the page next to it.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View[] pages = new View[2];
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            // Tells the pages apart by their drawable resource, because child order need not match
            // page order. For example, the child made from guide_3 goes in slot 1 and the other
            // child in slot 0.
            pages[shadowOf(page.getDrawable()).getCreatedFromResId() == R.drawable.guide_3 ? 1 : 0] = page;
        }
        // A click on the earlier page does nothing. Only the last page starts the city list and
        // finishes the guide.
        pages[0].performClick();
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertFalse(guide.isFinishing());
        pages[1].performClick();
        assertEquals(CityListActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
