/*
 * Immutable outcome of one request, with success decided from both the status and the error.
 */
package com.uzmap.pkg.uzkit.request;

/**
 * The answer to a request. statusCode is the HTTP status, or 0 when no HTTP answer came.
 */
public class HttpResult {

	public final int statusCode;
	/** The body as text; for a download, the path of the saved file. Null on failure. */
	public final String data;
	/** Why the request failed, null on success. */
	public final String error;

	public HttpResult(int statusCode, String data, String error) {
		this.statusCode = statusCode;
		this.data = data;
		this.error = error;
	}

	public boolean success() {
		// Needs no error and a 2xx status: 204 without an error passes, while 304, a 200 with an
		// error, or 0 when no HTTP answer came all fail.
		return error == null && statusCode >= 200 && statusCode < 300;
	}
}
