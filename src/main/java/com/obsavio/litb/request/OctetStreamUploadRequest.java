/*
 * Collects named text fields and files, then writes them as one multipart/form-data body when
 * HttpManager asks. Text parts come first, then file parts, each in insertion order, then the
 * closing delimiter. Subclasses supply send, the URL and the success result; a reply whose "c" is
 * not 0 becomes a RequestResult failure.
 */
package com.obsavio.litb.request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A multipart/form-data upload of text fields and files.
 */
public abstract class OctetStreamUploadRequest {

	private final RequestResultListener mListener;
	private final RequestType mRequestType;
	/**
	 * Insertion-ordered; putting a name again replaces its value but keeps its first position.
	 */
	private final LinkedHashMap<String, String> mStringBodies = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, File> mFileBodies = new LinkedHashMap<String, File>();

	public OctetStreamUploadRequest(RequestResultListener listener, RequestType requestType) {
		mListener = listener;
		mRequestType = requestType;
	}

	public RequestType getRequestType() {
		return mRequestType;
	}

	public RequestResultListener getListener() {
		return mListener;
	}

	public void addStringBody(String name, String value) {
		// A null value becomes an empty field rather than being left out.
		mStringBodies.put(name, value == null ? "" : value);
	}

	public void addFileBody(String name, File file) {
		// The file is not opened here but when buildBody runs, so it must still exist then.
		mFileBodies.put(name, file);
	}

	public abstract void send();

	protected abstract String getUrl();

	protected abstract Object parseSuccessResult(Object reply);

	protected RequestResult parseRequestResult(JSONObject reply) {
		if (reply.optInt("c", -1) == 0) {
			return new RequestResult(true, parseSuccessResult(reply));
		}
		return RequestResult.failure(reply);
	}

	/** The form body, parts separated by boundary. */
	byte[] buildBody(String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> part : mStringBodies.entrySet()) {
			// For example, boundary B, name star and value 5 give --B, the disposition line with
			// name="star", the text content type, a blank line, 5 and a CRLF.
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + part.getValue() + "\r\n");
		}
		for (Map.Entry<String, File> part : mFileBodies.entrySet()) {
			File file = part.getValue();
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			// Copied in 8192-byte chunks; finally closes the stream even when a read fails, and
			// the IOException goes on to getBody.
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				in.close();
			}
			write(out, "\r\n");
		}
		// The closing delimiter ends with two dashes; with no parts, the body is only this line.
		write(out, "--" + boundary + "--\r\n");
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}
}
