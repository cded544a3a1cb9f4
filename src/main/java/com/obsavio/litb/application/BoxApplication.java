/*
 * Application subclass that makes itself reachable app-wide. The constructor hands itself to
 * AppUtil, and onCreate stores it for getInstance. During onCreate it first reads an optional
 * properties file from the app's storage directory, which can switch on debug logging and a test
 * network mode. It then works out cache sizes from storage and heap limits. A shared image loader
 * is created lazily on first request.
 */
package com.obsavio.litb.application;

import android.app.Application;
import android.content.Context;

import com.android.volley.VolleyLog;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.request.HttpManager;
import com.obsavio.litb.util.AppUtil;
import com.obsavio.litb.util.FileUtil;
import com.obsavio.litb.util.LRUCachImageLoader;
import com.obsavio.litb.util.StorageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;

public class BoxApplication extends Application {
	/**
	 * Null until onCreate runs, so getInstance returns null to any code that runs earlier.
	 */
	private static BoxApplication sInstance = null;
	private static LRUCachImageLoader slruCachImageLoaderInstance = null;
	private boolean mIsGooglePlayServicesAvailable = false;

	/**
	 * 当前的城市时间 键：城市名称
	 */
	public HashMap<String, Long> mCityTimeMap;
	private int mActivityVisible = 0;

	/**
	 * 当前的国家码
	 */
	public String contryCode = "";

	public double latitude;
	public double longitude;

	public BoxApplication() {
		super();
		mCityTimeMap = new HashMap<String, Long>();
		AppUtil.setAppContext(this);
	}

	public static BoxApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		sInstance = this;

		checkTestConfiguration();

		initImageLoader(this);
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two loaders; every later call
	 * returns the same instance.
	 */
	public static synchronized LRUCachImageLoader getLruCachImageLoader() {
		if (slruCachImageLoaderInstance != null) {
			return slruCachImageLoaderInstance;
		} else {
			slruCachImageLoaderInstance = LRUCachImageLoader.getInstance(10, LRUCachImageLoader.Type.LIFO);
			return slruCachImageLoaderInstance;
		}
	}

	/**
	 * Only a value of "true", in any letter case, turns a switch on; a missing directory, file or
	 * key leaves both defaults as they are.
	 */
	private void checkTestConfiguration() {
		File ownCacheDirectory = StorageUtil.getStorageDirectory(this);

		if (ownCacheDirectory != null) {
			Properties testProp = FileUtil.readFileProperties(ownCacheDirectory.getPath() + "/" + "kangaroo-test");

			if (testProp != null) {
				String inTest = (String) testProp.get("inTest");

				if ("true".equalsIgnoreCase(inTest)) {
					LoggerFactory.setLoggable(true);
					VolleyLog.DEBUG = true;
				}

				String inTestNetwork = (String) testProp.get("inTestNetwork");

				if ("true".equalsIgnoreCase(inTestNetwork)) {
					HttpManager.getInstance().setInTestNetwork(true);
				}
			}
		}
	}

	private void initImageLoader(Context context) {
		long allStorageSize = StorageUtil.getAllSize(context);
		// The disk budget is a tenth of total storage, cut to half the free space when larger:
		// with 32 GB total and 2 GB free, 3.2 GB exceeds 2 GB, so 1 GB is used.
		long diskCacheSize = allStorageSize / 10;
		long availableStorageSize = StorageUtil.getAvailableSize(context);

		if (diskCacheSize > availableStorageSize) {
			diskCacheSize = availableStorageSize / 2;
		}

		long memorySize = Runtime.getRuntime().maxMemory();
		memorySize = memorySize / 8;

		if (memorySize > 6 * 1024 * 1024) {

		}
	}
}
