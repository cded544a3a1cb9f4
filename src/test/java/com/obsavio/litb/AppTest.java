package com.obsavio.litb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.stubserver.KangarooServer;
import com.obsavio.litb.util.FileUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Base of the app's tests: the server stand-in on loopback, the app in its test network. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static KangarooServer server;

    @Before
    public void startServer() {
        // The server starts on the first test and is reused by the rest of the class. stopServer
        // clears the field, so the next class starts a new one.
        if (server == null) {
            server = KangarooServer.start(0);
        }
        // Set before every test, not only when the server starts.
        System.setProperty("kangaroo.test.host", server.baseUrl());
        HttpManager.getInstance().setInTestNetwork(true);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Waits for a server reply: idles the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds in all. The assertion fails the test once the deadline has passed.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs work posted to the main thread, such as reply callbacks. The sleep gives
            // background threads time to go on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle runs any work posted by the step that satisfied the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // setup takes the activity through to resumed and visible.
        return controller.setup().get();
    }

    /** Starts the screen the given one asked for, the way the system would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) throws Exception {
        // This is null when nothing was started, and the next line then throws
        // NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The next screen gets the same intent, so its extras arrive too.
        return start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as a seeded user, the way a finished third login leaves the stored values. */
    public static void loginAs(String uid, String name) {
        FileUtil.saveString("userid", uid);
        FileUtil.saveString("UserName", name);
        FileUtil.saveString("wxHeadImgUrl", "avatar.png");
    }

    /** The visible text of a view tree, one line a text. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Only VISIBLE views count. A hidden group hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
