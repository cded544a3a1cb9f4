package com.obsavio.litb.request;

import com.obsavio.litb.util.AppUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the JSON API requests: the URL is the API host + getRequestMethod() + the query made by
 * addDefaultParams(); obj is the POST body.
 */
public abstract class KangarooJsonObjectRequest {

	/**
	 * Set by subclasses before post(); HttpManager sends it only for POST.
	 */
	protected JSONObject obj;

	private final RequestType mRequestType;
	private final RequestResultListener mListener;
	/**
	 * Keeps query parameters in the order they were added.
	 */
	private LinkedHashMap<String, String> mParams;

	public KangarooJsonObjectRequest(RequestType requestType, RequestResultListener listener) {
		mRequestType = requestType;
		mListener = listener;
	}

	public RequestType getRequestType() {
		return mRequestType;
	}

	public RequestResultListener getListener() {
		return mListener;
	}

	public String getUrl() {
		// Built fresh on each call so params are never doubled.
		mParams = new LinkedHashMap<String, String>();
		addDefaultParams();
		String method = getRequestMethod();
		StringBuilder url = new StringBuilder(Host.getKangarooHost()).append(method);
		// A method that already carries a query gets its params after '&', e.g. "/a/?x=1" becomes
		// "/a/?x=1&apikey=...".
		char separator = method.contains("?") ? '&' : '?';
		try {
			for (Map.Entry<String, String> param : mParams.entrySet()) {
				url.append(separator).append(param.getKey()).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return url.toString();
	}

	protected abstract String getRequestMethod();

	/**
	 * Subclasses that add params should call super, so apikey and timestamp are kept.
	 */
	protected void addDefaultParams() {
		addRequiredParam("apikey", "YOUR_API_KEY");
		addRequiredParam("timestamp", AppUtil.getTimeStamp());
	}

	protected void addRequiredParam(String key, String value) {
		// null is sent as an empty value ("key="), not left out.
		mParams.put(key, value == null ? "" : value);
	}

	protected void addRequiredParam(String key, int value) {
		mParams.put(key, String.valueOf(value));
	}

	protected Object parseSuccessResult(Object reply) {
		return reply;
	}

	/**
	 * Runs on the network thread: "c" == 0 is success with parseSuccessResult(reply).
	 */
	protected RequestResult parseRequestResult(JSONObject reply) {
		// A missing or non-numeric "c" reads as -1 and so counts as failure.
		if (reply.optInt("c", -1) == 0) {
			return new RequestResult(true, parseSuccessResult(reply));
		}
		return RequestResult.failure(reply);
	}
}
