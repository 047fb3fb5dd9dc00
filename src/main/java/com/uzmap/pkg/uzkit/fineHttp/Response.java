package com.uzmap.pkg.uzkit.fineHttp;

/**
 * The answer to one request. statusCode is the HTTP status, or 0 when no HTTP answer came.
 */
public class Response {

	/**
	 * The body as text; for a download, the path of the saved file. Null on failure.
	 */
	public String content;
	/**
	 * Why the request failed, null on success. For an error status it is "code message", or the
	 * server's error body when the request asked for error info.
	 */
	public String error;
	public int statusCode;

	public boolean success() {
		return error == null && statusCode >= 200 && statusCode < 300;
	}
}
