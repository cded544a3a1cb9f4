/*
 * Reads the device position for the splash screen, keeps it on the application object and starts a
 * reverse geocode for it. checkProviderOpened does the work: when GPS or network location is on,
 * it takes the last known fix, GPS first and network second, and writes it to BoxApplication. It
 * hands that fix to LocationHandler.geocodeAddr with the splash handler and registers
 * mLocationListener for updates. openGPS wraps it and asks the splash screen to show a dialog when
 * it returns false. geoCountryCode later reads the stored coordinates to fill in the country code.
 */
package com.obsavio.litb.util;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.obsavio.litb.application.BoxApplication;
import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.ui.activity.SplashAcitity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtil {
	private static final ILogger log = LoggerFactory.getLogger(LocationUtil.class.getSimpleName());
	private Activity mActivity;
	private LocationManager mLocationManager;
	/**
	 * Receives LocationHandler's what=1 or what=2 messages; when it is null, no geocode request is
	 * made.
	 */
	private SplashAcitity.MyHandler mHandler;
	private Location mLocation;
	private BoxApplication mApplication;

	public LocationUtil(Activity mActivity, SplashAcitity.MyHandler mHandler) {
		this.mActivity = mActivity;
		this.mHandler = mHandler;
		this.mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
		this.mApplication = BoxApplication.getInstance();
	}

	public boolean openGPS(boolean needNotice) {
		boolean openResult;
		openResult = checkProviderOpened();

		// When a provider is on, nothing more happens here; otherwise the dialog is shown only if
		// the activity is the splash screen.
		if (openResult) {
		} else if (mActivity instanceof SplashAcitity) {
			((SplashAcitity) mActivity).showDialog("开启GPS", "开启GPS可以帮你快速找到附近的购物中心","开启", (SplashAcitity) mActivity);
		}

		return openResult;
	}
	
	
	public boolean checkProviderOpened() {
		LocationManager locMgr = (LocationManager) BoxApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		List<String> list = locMgr.getAllProviders();
		boolean bfind = false;
		// bfind records whether a network provider exists at all, enabled or not; it only decides
		// whether network updates are requested below.
		for (String c : list) {
			System.out.println("LocationManager provider:" + c);
			if (c.equals(LocationManager.NETWORK_PROVIDER)) {
				bfind = true;
				break;
			}
		}

		boolean isValue = false;
		// Either provider being enabled is enough to return true, even when neither has a last
		// known fix.
		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (mLocation == null) {
				mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			if (mLocation != null) {
				// Coordinates are written to the application at once, before geoCountryCode reads
				// them; geocoding blocks on the network, so it runs on a new thread.
				final double latitude = mLocation.getLatitude();
				final double longtitude = mLocation.getLongitude();
				mApplication.latitude = latitude;
				mApplication.longitude = longtitude;
				log.d("mApplication.latitude = " + mApplication.latitude + "    mApplication.longitude = " + mApplication.longitude);
				new Thread(new Runnable() {
					public void run() {
						log.d("request asked");
						// This check runs on the new thread, and only a splash activity that has a
						// handler gets a geocode request.
						if (mActivity instanceof SplashAcitity && mHandler != null) {
							LocationHandler.geocodeAddr(latitude, longtitude, mHandler);
						}
 					}
				}).start();
			}
			// GPS updates are requested at most every 100000 ms (100 s) and network updates every
			// 200000 ms (200 s), both with no minimum distance, and both go to mLocationListener.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100000, 0, mLocationListener);
			if (bfind)
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 200000, 0, mLocationListener);
			isValue = true;
		} 
 		return isValue;
	}

	/**
	 * Removes the listener that checkProviderOpened registers; the screen that made this object calls
	 * it when it is destroyed.
	 */
	public void removeUpdates() {
		mLocationManager.removeUpdates(mLocationListener);
	}

	// 定义LocationListener监听器
	private LocationListener mLocationListener = new LocationListener() {
		// Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		// Provider被enable时触发此函数，比如GPS被打开
		@Override
		public void onProviderEnabled(String provider) {
		}

		// Provider被disable时触发此函数，比如GPS被关闭
		@Override
		public void onProviderDisabled(String provider) {
			
		}

		// 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
		@Override
		public void onLocationChanged(final Location location) {
			// An update only stores the new coordinates on the application; it does not start a
			// new geocode.
			new Thread(new Runnable() {
				public void run() {
					mApplication.latitude = location.getLatitude();
					mApplication.longitude = location.getLongitude();
					log.d("mApplication.latitude = " + mApplication.latitude + "    mApplication.longitude = " + mApplication.longitude);
				}
			}).start();

		}
	};
	
	
	/**
	 * Runs Geocoder on a new thread with the coordinates last stored on the application and asks
	 * for one result. It stores that result's country code; if no address comes back, the inner
	 * catch leaves contryCode unchanged, and I/O errors are only printed.
	 */
	public static void geoCountryCode(){
		new Thread() {
			public void run() {
			  try {
					Geocoder geocoder = new Geocoder(
							BoxApplication.getInstance(), Locale.getDefault());
					List<Address> addresses = geocoder.getFromLocation(BoxApplication.getInstance().latitude, BoxApplication.getInstance().longitude, 1);
					try{
						BoxApplication.getInstance().contryCode = addresses.get(0).getCountryCode();
					}catch(Exception ex){
						
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			};
		}.start();
	}
}
