package com.obsavio.litb.request;

import org.json.JSONObject;

/**
 * A parsed reply: on success the request's result, otherwise the reply's "m" message or its code.
 */
public class RequestResult {
	private final boolean mSuccess;
	private final Object mResult;

	public RequestResult(boolean success, Object result) {
		mSuccess = success;
		mResult = result;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	public Object getResult() {
		return mResult;
	}

	/** The failure for a reply whose "c" is not 0. */
	static RequestResult failure(JSONObject reply) {
		// The result is a String when "m" is present, otherwise the Integer code (-1 if "c" is
		// missing). Listeners must check the type.
		return new RequestResult(false, reply.has("m") ? reply.optString("m") : (Object) reply.optInt("c", -1));
	}
}
