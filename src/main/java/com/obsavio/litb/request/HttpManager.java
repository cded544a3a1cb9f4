/*
 * Wraps each app request in a Volley Request and queues it on one queue made on first use. The
 * wrapped request supplies the URL, type, listener and body. parseNetworkResponse turns a 200
 * reply into JSON and lets that request decide success or failure, and deliverResponse and
 * deliverError map every outcome onto onSuccess or onFailure. GET and DELETE send no body; POST
 * sends either the JSON obj or a multipart form.
 */
package com.obsavio.litb.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.obsavio.litb.util.AppUtil;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Sends the app's requests through one Volley queue. Replies are parsed on Volley's network
 * thread; listeners hear the outcome on the main thread.
 */
public class HttpManager {

	/**
	 * Made by the first getInstance call; synchronized keeps racing callers from creating two.
	 */
	private static HttpManager sInstance;

	private RequestQueue mRequestQueue;
	/**
	 * volatile so a change is seen by the next URL built on any thread; Host reads it.
	 */
	private volatile boolean mInTestNetwork = false;

	public static synchronized HttpManager getInstance() {
		if (sInstance == null) {
			sInstance = new HttpManager();
		}
		return sInstance;
	}

	public void setInTestNetwork(boolean inTestNetwork) {
		mInTestNetwork = inTestNetwork;
	}

	public boolean isInTestNetwork() {
		return mInTestNetwork;
	}

	/**
	 * The URL, including its query and timestamp, is built now in the JsonRequest constructor, not
	 * when Volley sends it.
	 */
	public void get(KangarooJsonObjectRequest request) {
		add(new JsonRequest(Request.Method.GET, request));
	}

	public void post(KangarooJsonObjectRequest request) {
		add(new JsonRequest(Request.Method.POST, request));
	}

	public void delete(KangarooJsonObjectRequest request) {
		add(new JsonRequest(Request.Method.DELETE, request));
	}

	public void post(OctetStreamUploadRequest request) {
		add(new MultipartRequest(request));
	}

	/**
	 * synchronized so racing first calls create only one queue.
	 */
	private synchronized void add(KangarooRequest request) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(AppUtil.getAppContext());
		}
		mRequestQueue.add(request);
	}

	/** Parses the reply into a RequestResult and hands it to the listener. */
	private static abstract class KangarooRequest extends Request<RequestResult> {
		private final RequestType mRequestType;
		private final RequestResultListener mListener;

		KangarooRequest(int method, String url, RequestType requestType, RequestResultListener listener) {
			// Volley's error listener is null; errors reach the app through the deliverError
			// override.
			super(method, url, null);
			mRequestType = requestType;
			mListener = listener;
			setShouldCache(false);
			if (method != Method.GET) {
				// POST and DELETE get a 10 s timeout and no retries, so Volley sends them at most
				// once; GET keeps Volley's default policy.
				setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			}
		}

		abstract RequestResult parse(JSONObject reply);

		@Override
		protected Response<RequestResult> parseNetworkResponse(NetworkResponse response) {
			if (response.statusCode != HttpURLConnection.HTTP_OK) {
				return Response.error(new ServerError(response));
			}
			try {
				// The charset comes from the Content-Type header, or UTF-8 when none is named.
				String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				return Response.success(parse(new JSONObject(body)), null);
			} catch (Exception e) {
				// Bad JSON, and anything thrown by the request's own parse, ends up here and
				// reaches onFailure as a ParseError.
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(RequestResult result) {
			if (result.isSuccess()) {
				mListener.onSuccess(mRequestType, result.getResult());
			} else {
				mListener.onFailure(mRequestType, result.getResult());
			}
		}

		@Override
		public void deliverError(VolleyError error) {
			// So onFailure's result is a VolleyError here, or a String message or Integer code
			// from a failed reply.
			mListener.onFailure(mRequestType, error);
		}
	}

	private static class JsonRequest extends KangarooRequest {
		private final KangarooJsonObjectRequest mRequest;

		JsonRequest(int method, KangarooJsonObjectRequest request) {
			super(method, request.getUrl(), request.getRequestType(), request.getListener());
			mRequest = request;
		}

		@Override
		RequestResult parse(JSONObject reply) {
			return mRequest.parseRequestResult(reply);
		}

		@Override
		public String getBodyContentType() {
			return "application/json; charset=utf-8";
		}

		@Override
		public byte[] getBody() {
			// Only a POST with obj set sends bytes; GET, DELETE and a POST without obj send no
			// body.
			if (getMethod() != Method.POST || mRequest.obj == null) {
				return null;
			}
			try {
				return mRequest.obj.toString().getBytes("UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static class MultipartRequest extends KangarooRequest {
		private final OctetStreamUploadRequest mRequest;
		/**
		 * One boundary per request, shared by the Content-Type header and the body.
		 */
		private final String mBoundary = "----KangarooBoundary" + System.currentTimeMillis();

		MultipartRequest(OctetStreamUploadRequest request) {
			super(Method.POST, request.getUrl(), request.getRequestType(), request.getListener());
			mRequest = request;
		}

		@Override
		RequestResult parse(JSONObject reply) {
			return mRequest.parseRequestResult(reply);
		}

		@Override
		public String getBodyContentType() {
			return "multipart/form-data; boundary=" + mBoundary;
		}

		@Override
		public byte[] getBody() throws com.android.volley.AuthFailureError {
			try {
				return mRequest.buildBody(mBoundary);
			} catch (java.io.IOException e) {
				// AuthFailureError is the only checked exception getBody may throw, so a file read
				// error is wrapped in it and leaves through Volley's error path.
				throw new com.android.volley.AuthFailureError("form body: " + e.getMessage());
			}
		}
	}
}
