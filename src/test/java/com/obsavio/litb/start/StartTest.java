package com.obsavio.litb.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obsavio.litb.AppTest;
import com.obsavio.litb.R;
import com.obsavio.litb.application.BoxApplication;
import com.obsavio.litb.ui.activity.CityListActivity;
import com.obsavio.litb.ui.activity.GuidingActivity;
import com.obsavio.litb.ui.activity.SplashAcitity;
import com.obsavio.litb.util.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

public class StartTest extends AppTest {

    @Test
    public void launcherStartsSplashThenGuideOnceThenCityList() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obsavio.litb");
        SplashAcitity splash = start(SplashAcitity.class, launch);
        assertTrue(splash.getApplication() instanceof BoxApplication);
        assertTrue(splash.findViewById(android.R.id.content) != null);

        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuidingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(FileUtil.loadBoolean(splash, "guiding", false));

        SplashAcitity again = start(SplashAcitity.class, launch);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(CityListActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
