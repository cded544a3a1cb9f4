/*
 * Asks a web geocoding service for the place at a latitude and longitude, and reports the result
 * to a Handler. geocodeAddr does a blocking HTTP GET, so it has to run off the main thread. On
 * status 200 it passes the body to decodeAddress and sends a Message with what=1 and the locality
 * as obj. On any other status, or on any exception, it sends what=2 through sendFailMessage.
 */
package com.obsavio.litb.util;

import android.os.Handler;
import android.os.Message;

import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用于请求geocode api ,解析地址位置
 * 
 */
public class LocationHandler {
	
	private static final ILogger log = LoggerFactory.getLogger(LocationHandler.class.getSimpleName());
	/*
	 * 从google获取经纬度地址对应的文字位置(geocode),需要异步操作 并且返回 Handler 维系调用的 Activity窗口
	 */
	public static void geocodeAddr(final Double latitude, final Double longitude, final Handler handler) {
		// %s prints each Double's toString, so 39.9 and 116.4 give latlng=39.9,116.4, and a null
		// argument would be written as "null".
		String url = String.format("http://maps.google.cn/maps/api/geocode/json?latlng=%s,%s&sensor=true&language=zh-cn", latitude, longitude);
		HttpGet getMethod = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(getMethod);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String rString = EntityUtils.toString(response.getEntity(), "utf-8");
				// The result is null when the results array is empty or the JSON fails to parse,
				// so a what=1 message can still carry a null obj.
				String addr=LocationHandler.decodeAddress(rString);
				Message message = new Message();
				log.d("request back");
 				message.what = 1;
				message.obj = addr;
				handler.sendMessage(message);
			}else{
				sendFailMessage(handler);
			}
 		} catch (Exception e) {
 			sendFailMessage(handler);
			e.printStackTrace();
		} finally {
			// Runs on success, on failure and after an exception, so the client's connections are
			// always released.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Sends what=2 with no obj; geocodeAddr uses it both for a non-200 status and for any
	 * exception.
	 */
	public static  void sendFailMessage(Handler handler){
		Message message = new Message();
 		message.what = 2;
 		handler.sendMessage(message);
	}
	
	/*
	 * 解析获取的地址 ,只看第一个结果,返回其中的当前城市(locality)
	 */
	public static String decodeAddress(String address) {
		// Only the first entry of results is read, because the outer loop breaks after one pass.
		String addressString = null;
		String country = null;
		String administrative_area_level_1 = null;
		String locality = null;
		try {
			JSONObject json = new JSONObject(address);
 				JSONArray resultArray = json.optJSONArray("results");
				for (int i = 0; i < resultArray.length(); i++) {
					JSONObject obj = resultArray.optJSONObject(i);
					JSONArray address_components = obj.optJSONArray("address_components");
					for (int j = 0; j < address_components.length(); j++) {
						JSONObject addressitem = address_components.optJSONObject(j);
						JSONArray types = addressitem.optJSONArray("types");
						// Only the first entry of a component's types list is compared, so a
						// component that lists locality second is not matched.
						String typename = types.optString(0);
						if ("country".equals(typename)) {
							country = addressitem.optString("long_name");
						} 
						else if ("administrative_area_level_1".equals(typename)) {
							administrative_area_level_1 = addressitem.optString("long_name");
						} 
						else if ("locality".equals(typename)) {
							 locality = addressitem.optString("long_name");
						}
						// Stops scanning components once all three values are found; a later
						// duplicate type cannot overwrite them.
						if(country !=null && administrative_area_level_1 !=null  && locality !=null){
							break;
						}
						
					}
					// Country and administrative area are gathered, but only the locality is
					// returned; it stays null if no component's first type is locality.
					addressString = locality;
					break;
 				}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return addressString;

	}
	


}
