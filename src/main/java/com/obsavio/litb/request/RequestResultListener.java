package com.obsavio.litb.request;

/**
 * Hears a request's outcome on the main thread.
 */
public interface RequestResultListener {

	void onSuccess(RequestType requestType, Object result);

	/**
	 * result may be a message String, an Integer code or a VolleyError.
	 */
	void onFailure(RequestType requestType, Object result);
}
