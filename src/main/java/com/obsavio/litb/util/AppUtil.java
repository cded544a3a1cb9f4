/*
 * Static helpers around a process-wide Context, which setAppContext must store before
 * getAppVersion or FileUtil's context-free methods run. The other helpers build request parameters
 * from the application's position, compute distances and open the login screen.
 */
package com.obsavio.litb.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.obsavio.litb.application.BoxApplication;
import com.obsavio.litb.ui.activity.MyKangarooActivity;

public class AppUtil {
	private static Context sAppContext;

	public static void setAppContext(Context context) {
		sAppContext = context;
	}

	public static Context getAppContext() {
		return sAppContext;
	}

	/**
	 * The manifest's versionName, "" when it cannot be read.
	 */
	public static String getAppVersion() {
		try {
			return sAppContext.getPackageManager().getPackageInfo(sAppContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Seconds since the epoch.
	 */
	public static String getTimeStamp() {
		// Integer division truncates, so 1999 ms gives "1".
		return String.valueOf(System.currentTimeMillis() / 1000L);
	}

	/**
	 * "&latitude=..&longitude=.." from the app's position, "" while it has none (0.0/0.0).
	 */
	public static String getURlLaLg() {
		String para = getURlLaLgWithoutAnd();
		return para.isEmpty() ? "" : "&" + para;
	}

	public static String getURlLaLgWithoutAnd() {
		BoxApplication app = BoxApplication.getInstance();
		// A position of exactly 0/0 counts as not yet known.
		if (app == null || (app.latitude == 0 && app.longitude == 0)) {
			return "";
		}
		return "latitude=" + app.latitude + "&longitude=" + app.longitude;
	}

	/**
	 * Great-circle distance in km (haversine), rounded to two decimals.
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat2 - radLat1) / 2);
		double b = Math.sin(Math.toRadians(lng2 - lng1) / 2);
		double h = a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b;
		// 6371 km is the mean earth radius. One degree of latitude along a meridian gives 6371 * π
		// / 180 = 111.195 km, returned as 111.19 because 11119.49 rounds to 11119.
		double distance = 2 * 6371.0 * Math.asin(Math.sqrt(h));
		return Math.round(distance * 100) / 100.0;
	}

	public static void jumpLoginForResult(Activity activity, String fromtype, int requestCode) {
		Intent intent = new Intent(activity, MyKangarooActivity.class);
		intent.putExtra("fromtype", fromtype);
		// The login screen answers through the caller's onActivityResult with this requestCode,
		// and fromtype travels as the "fromtype" extra.
		activity.startActivityForResult(intent, requestCode);
	}
}
