package com.obsavio.litb.position;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obsavio.litb.AppTest;
import com.obsavio.litb.application.BoxApplication;
import com.obsavio.litb.ui.activity.SplashAcitity;
import com.obsavio.litb.util.AppUtil;
import com.obsavio.litb.util.LocationHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.Permission;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

@Config(shadows = PositionTest.Geo.class)
public class PositionTest extends AppTest {
    // The app makes its own Geocoder (ShadowGeocoder answers per instance): this one knows only the Tokyo fix.
    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.JAPAN);
            a.setCountryCode("JP");
            // Coordinates are compared with ==, so only the exact values 35.68 and 139.76 passed
            // in by the test match, and any other fix gets an empty list.
            return lat == 35.68 && lng == 139.76 ? Collections.singletonList(a) : Collections.emptyList();
        }
    }

    private final BoxApplication app = (BoxApplication) RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /**
     * Static so the anonymous SecurityManager can count into it. It is reset before each test, so
     * a count above zero means the current test tried to reach an outside host.
     */
    private static final AtomicInteger refused = new AtomicInteger();

    @Before
    public void offline() {
        refused.set(0);
        // No network: every host but loopback is refused before its lookup (the maps host of geocodeAddr).
        System.setSecurityManager(new SecurityManager() {
            // Granting every permission lets the later setSecurityManager(null) and any other
            // permission check go through.
            @Override public void checkPermission(Permission p) {}
            @Override public void checkConnect(String host, int port) {
                if (!host.equals("127.0.0.1")) {
                    refused.incrementAndGet();
                    throw new SecurityException("no network: " + host);
                }
            }
        });
    }

    @After
    public void online() {
        System.setSecurityManager(null);
    }

    private static Location at(String provider, double lat, double lng) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void launchTakesLastGpsFixFollowsUpdatesAndCountry() {
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at("gps", 35.68, 139.76));
        ActivityController<SplashAcitity> splash = Robolectric.buildActivity(SplashAcitity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Waits for both the JP country from Geo and at least one refused outside connection, so
        // the launch has also tried the address lookup.
        waitFor(() -> "JP".equals(app.contryCode) && refused.get() > 0);
        // The URL fragment carries the last GPS fix as latitude and longitude parameters.
        assertEquals("&latitude=35.68&longitude=139.76", AppUtil.getURlLaLg());
        // A simulated update moves the app's position. The longitude 135.5 is awaited, and the
        // latitude is then checked to equal 34.69 exactly.
        shadowOf(lm).simulateLocation(at("gps", 34.69, 135.5));
        waitFor(() -> app.longitude == 135.5);
        assertEquals(34.69, app.latitude, 0);
        // the splash's listener goes with the screen
        splash.destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void networkFixWithoutGpsDecodingAndFailedGeocoding() {
        // Only the network provider is enabled and has a fix, and the app still takes it.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at("network", 31.23, 121.47));
        start(SplashAcitity.class, null);
        waitFor(() -> app.latitude == 31.23 && app.longitude == 121.47 && refused.get() > 0);

        // Builds a geocoding reply with two results. decodeAddress picks the component typed
        // "locality" from the first result, giving "上海市" rather than the district or the country,
        // and gives null when the results are empty.
        String comp = "{\"long_name\":\"%s\",\"types\":[\"%s\",\"political\"]}";
        String first = "{\"address_components\":[" + String.format(comp, "黄浦区", "sublocality") + ","
                + String.format(comp, "上海市", "locality") + "," + String.format(comp, "中国", "country") + "]}";
        String second = "{\"address_components\":[" + String.format(comp, "北京市", "locality") + "]}";
        assertEquals("上海市", LocationHandler.decodeAddress("{\"results\":[" + first + "," + second + "],\"status\":\"OK\"}"));
        assertNull(LocationHandler.decodeAddress("{\"results\":[],\"status\":\"ZERO_RESULTS\"}"));

        // The one-element array lets the anonymous handler record the message. geocodeAddr's
        // outside request is refused, and the handler then receives what == 2.
        int[] what = {0};
        LocationHandler.geocodeAddr(31.23, 121.47, new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message m) { what[0] = m.what; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, what[0]);
    }
}
