/*
 * Drives the app from its launch intent through the splash and, when it appears, the guide pager,
 * until it reaches the city list. At each screen it saves a 480x800 PNG and prints the screen's
 * visible text. follow takes whichever activity the current screen started, so run only fixes the
 * order of screens where it checks their class. mShot numbers the shots so the files sort in the
 * order they were taken.
 */
package com.obsavio.litb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.obsavio.litb.ui.activity.CityListActivity;
import com.obsavio.litb.ui.activity.GuidingActivity;
import com.obsavio.litb.ui.activity.SplashAcitity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): the app launched as a phone does, against the server stand-in,
 * through the screens it opens to the city list; each screen's text printed and a screenshot
 * saved under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    /**
     * Counter shared by every show call. It is incremented before use, so the first file is
     * numbered 01.
     */
    private int mShot = 0;

    @Test
    public void run() throws Exception {
        // This is the package's launcher intent, so the splash starts the way the home screen
        // would start it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obsavio.litb");
        Activity screen = start(SplashAcitity.class, launch);
        show(screen);
        // Moves the main looper clock on two seconds, so anything posted with a delay of up to two
        // seconds runs before follow looks for the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        screen = follow(screen);
        // When follow lands on the guide rather than the list, each page is shown in turn. Then
        // any page child that has a click listener is tapped to leave the guide.
        if (screen instanceof GuidingActivity) {
            ViewPager pager = (ViewPager) screen.findViewById(R.id.img_pager);
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                show(screen);
            }
            // Only children attached to the pager are walked, and those without a listener are
            // skipped.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).hasOnClickListeners()) {
                    pager.getChildAt(i).performClick();
                }
            }
            screen = follow(screen);
        }
        final ListView cities = (ListView) screen.findViewById(R.id.city_list);
        // First real time passes for work done off the main thread, then idle runs whatever that
        // work posted to the main looper, so the shot shows the finished list.
        waitFor(() -> cities.getAdapter().getCount() > 2);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        show(screen);
        // The class check comes after the shot, so the last screen is saved even when the run
        // fails.
        if (!(screen instanceof CityListActivity)) {
            throw new AssertionError("the city list did not open");
        }
    }

    private void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at 480x800 and drawn into a bitmap of
        // the same size, so every shot has the same dimensions.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the third shot, taken on the city list, is saved as
        // 03-CityListActivity.png.
        String name = String.format("%02d-%s.png", ++mShot, screen.getClass().getSimpleName());
        // Try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + "\n" + visibleText(root));
    }
}
