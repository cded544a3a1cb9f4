/*
 * Launch screen that chooses the first screen to show. onCreate clears and then re-reads a shared
 * link from the launch URI and asks LocationUtil to turn on location; when that succeeds, it
 * schedules message 22 two seconds later. The dialog buttons and the return from the location
 * settings screen schedule that message too. When message 22 arrives, a shared link opens the web
 * screen; otherwise a finished guide leads to the city list, and if the guide was not finished it
 * is shown and marked done. A separate path through onSuccess and startWhichActivity opens a
 * matching city once the static location and city flags are both set.
 */
package com.obsavio.litb.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.obsavio.litb.R;
import com.obsavio.litb.application.BoxApplication;
import com.obsavio.litb.base.BaseActivity;
import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.model.City;
import com.obsavio.litb.request.Host;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.util.FileUtil;
import com.obsavio.litb.util.LocationHandler;
import com.obsavio.litb.util.LocationUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SplashAcitity extends BaseActivity {
    private static final ILogger log = LoggerFactory.getLogger("SplashAcitity");

    private LocationUtil mLocationUtil;
    private LocationManager mLocationManager;
    public MyHandler mHandler = new MyHandler(this);
    /**
     * Static flags shared across the app. onSuccess sets mIsCityReturn, and routing to a city
     * waits for both flags.
     */
    public static boolean mIsLoctionReturn = false;
    public static boolean mIsCityReturn = false;
    /**
     * Located city name that startWhichActivity matches against the names in mList.
     */
    public static String mCity = "";
    /**
     * Web URL that start() builds from a shared link. Any non-empty value makes message 22 open
     * it.
     */
    public static String deepLink = "";
    private LocationHandler mLocationHandler = new LocationHandler();
    public static ArrayList<City> mList = new ArrayList<City>();

    /**
     * 延时消息到达后跳转到下一个页面
     */
    public static class MyHandler extends Handler {
        /**
         * Holds the activity weakly so a delayed message does not keep a finished splash alive; if
         * the activity has been collected, the message is ignored.
         */
        private final WeakReference<SplashAcitity> mAcitivity;

        public MyHandler(SplashAcitity acitity) {
            mAcitivity = new WeakReference<SplashAcitity>(acitity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SplashAcitity activity = mAcitivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 22:
                    if (!deepLink.isEmpty()) {
                        SplashAcitity.startDeepLinkWebActivity(activity);
                    } else if (FileUtil.loadBoolean(BoxApplication.getInstance(), 
                                        "guiding", false)) {
                        SplashAcitity.startCityListActivity(activity);
                    } else {
                        SplashAcitity.startGuidingActivity(activity);
                    }
                    break;
            }
        }
    }

    /**
     * Keeps the incoming URI from "share/" onward and adds the web host in front. "share/" is
     * removed from the path unless the path contains "review". A URI without "share/" is no shared
     * link, so the splash goes on as a plain start.
     */
    private void start() {
        Intent intent = getIntent();

        if (intent != null && intent.getData() != null && intent.getData().toString().contains("share/")) {
            Uri uri = intent.getData();
            StringBuilder uriBuiler = new StringBuilder(uri.toString());
            // Drops everything before share/. For example, a URI ending in /share/store/12 leaves
            // share/store/12, which then becomes store/12, while share/review/5 is kept whole.
            uriBuiler.delete(0, uriBuiler.indexOf("share/"));
            String path = uriBuiler.toString();
            if (!path.contains("review")) {
                // replaceAll removes every occurrence of share/, not only the first.
                path = path.replaceAll("share/", "");
            }
            deepLink = Host.getKangarooWebHost() + path;
        }
    }

    public static void startDeepLinkWebActivity(SplashAcitity activity) {
        Intent intent = new Intent(activity, LitbWebViewActivity.class);
        intent.putExtra("url", deepLink);
        intent.putExtra("from", "splash");
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
        // Finishing the splash means going back from the next screen does not return to it.
        activity.finish();
    }

    public static void startCityListActivity(SplashAcitity activity) {
        Intent intent = new Intent(activity, CityListActivity.class);
        activity.overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void startGuidingActivity(SplashAcitity activity) {
        // Saved before leaving, so on the next launch message 22 goes to the city list instead.
        FileUtil.saveBoolean(BoxApplication.getInstance(), "guiding", true);
        activity.overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
        Intent intent = new Intent(activity, GuidingActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Acts only after both the location result and the city result have arrived. The first city
     * whose name contains mCity opens its detail screen.
     */
    public static void startWhichActivity(SplashAcitity activity) {
    // Returns without acting until both flags are true.
    if (mIsLoctionReturn && mIsCityReturn) {
        boolean isContains = false;

        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).name.contains(mCity)) {
                Intent intent = new Intent(activity, CityActivity.class);
                // The whole City object is passed under the extra name cityID.
                intent.putExtra("cityID", mList.get(i));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in,
                                            R.anim.push_left_out);
                isContains = true;
                activity.finish();
                break;
            }
        }

        // With no matching name, the city list opens instead.
        if (!isContains) {
            startCityListActivity(activity);
        }
    }
}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mLocationUtil = new LocationUtil(this, mHandler);
        // Reset because deepLink is static and would otherwise carry over from an earlier launch
        // in the same process.
        deepLink = "";
        start();

        // If openGPS returns false, nothing is scheduled here, and message 22 waits for a dialog
        // button or for the return from the location settings screen.
        if (mLocationUtil.openGPS(true)) {
            LocationUtil.geoCountryCode();
            sendMessageToStartCitylist();
        }
    }

    public void sendMessageToStartCitylist() {
        Message message = new Message();
        message.what = 22;

        // The 2000 ms delay keeps the splash on screen for two seconds before routing.
        mHandler.sendMessageDelayed(message, 2000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.dialog_ok:
                // Confirming the dialog goes on without changing settings.
                hideDialog();
                sendMessageToStartCitylist();
                break;
            case R.id.dialog_cancel:
                // Opens the system location settings with request code 0; onActivityResult
                // schedules navigation on return, whatever the result code.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            hideDialog();
            sendMessageToStartCitylist();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending message 22 so it cannot start navigation after the splash screen is
        // destroyed, and the location listener so it no longer holds the screen.
        mHandler.removeCallbacksAndMessages(null);
        mLocationUtil.removeUpdates();
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        // The city result always counts as returned. With no located city name the city list
        // opens; otherwise startWhichActivity looks for a match.
        mIsCityReturn = true;
        if (mIsLoctionReturn && mIsCityReturn) {
            if (TextUtils.isEmpty(mCity)) {
                startCityListActivity(this);
            } else {
                startWhichActivity(this);
            }
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        super.onFailure(requestType, result);
    }
}
