/*
 * Gets the advertisement list by GET and turns a success reply into at most one Advertisement;
 * parseSuccessResult runs only for replies whose "c" is 0.
 */
package com.obsavio.litb.request;

import com.obsavio.litb.model.Advertisement;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the advertisements; the result is the first one, or null when there is none.
 */
public class AdvertisementsRequest extends KangarooJsonObjectRequest {

	public AdvertisementsRequest(RequestResultListener listener) {
		super(RequestType.TYPE_ADVERTISEMENTS_GET, listener);
	}

	public void get() {
		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "/advertisements/";
	}

	@Override
	protected Object parseSuccessResult(Object response) {
		// If the reply has no "d" object, this call throws, and HttpManager hands that to
		// onFailure as a ParseError.
		JSONArray ads = ((JSONObject) response).optJSONObject("d").optJSONArray("advertisements");
		if (ads == null || ads.length() == 0) {
			return null;
		}
		JSONObject ad = ads.optJSONObject(0);
		Advertisement advertisement = new Advertisement();
		advertisement.imgUrl = ad.optString("img_url");
		advertisement.destinationUrl = ad.optString("destination_url");
		return advertisement;
	}
}
