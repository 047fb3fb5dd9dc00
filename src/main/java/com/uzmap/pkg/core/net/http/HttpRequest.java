/*
 * A request is built in the RequestParam held here, with method and url set at construction, and
 * headers, escaping, caching and tag added later. Delivery runs through finished: deliverResult
 * sets it before calling the callback, so later results and progress are dropped. deliverProgress
 * and deliverResult both record that I/O happened. cancel stops the request in UZHttpClient by the
 * param's tag.
 */
package com.uzmap.pkg.core.net.http;

import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.fineHttp.UZHttpClient;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.util.Map;

/**
 * One request and its callback, run by the app's HTTP client (uzkit.fineHttp) through
 * APICloudHttpClient: what to send is the client's RequestParam. The callback hears once, with
 * the result or an error, unless the request was cancelled first.
 */
public class HttpRequest {

	/**
	 * Headers, escaping, caching and the tag are written into this object, so replacing it with
	 * setParam drops any that were set before.
	 */
	private RequestParam param = new RequestParam();
	private RequestCallback callback;
	private Object tag;
	private int timeout;
	/**
	 * volatile, because delivery can run on the HTTP client's threads while other code reads it
	 * through isFinished.
	 */
	private volatile boolean finished;
	private volatile boolean ioHappened;
	// Kept as given; the HTTP client reads the charset from the answer and has no client
	// certificates, report or safe mode.
	private String charset;
	private String certificateId;
	private String certificatePassword;
	private boolean needReport;
	private int safeMode;

	public HttpRequest(int method, String url) {
		param.setMethod(method);
		param.setUrl(url);
	}

	/**
	 * Sends this request as the given one describes (its url and method included).
	 */
	public void setParam(RequestParam param) {
		// Takes the given object itself, and later setters modify it.
		this.param = param;
	}

	public RequestParam getParam() {
		return param;
	}

	public void addHeader(String key, String value) {
		param.setRqHeads(key, value);
	}

	public void addHeader(Map<String, String> headers) {
		for (Map.Entry<String, String> e : headers.entrySet()) {
			addHeader(e.getKey(), e.getValue());
		}
	}

	public void setCallback(RequestCallback callback) {
		this.callback = callback;
	}

	public void setCertificate(String id, String password) {
		certificateId = id;
		certificatePassword = password;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public HttpRequest setNeedEncode(boolean needEncode) {
		param.setEscape(needEncode);
		return this;
	}

	public void setNeedReport(boolean needReport) {
		this.needReport = needReport;
	}

	public void setSafeMode(int safe) {
		safeMode = safe;
	}

	public HttpRequest setShouldCache(boolean shouldCache) {
		param.setCacheable(shouldCache);
		return this;
	}

	/**
	 * Also the tag the HTTP client cancels the request by.
	 */
	public HttpRequest setTag(Object tag) {
		this.tag = tag;
		// The client needs a string: tag 42 is stored as "42", and a null tag as "null".
		param.setTag(String.valueOf(tag));
		return this;
	}

	public Object getTag() {
		// Returns the original object when one was set, otherwise the string held in the param.
		return tag != null ? tag : param.getTag();
	}

	/**
	 * In milliseconds; 0 (the default) sets no timeout of its own.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Whether any progress or answer came.
	 */
	public boolean ioHappened() {
		return ioHappened;
	}

	public void finish(String reason) {
		finished = true;
	}

	/**
	 * Stops the request in the HTTP client; it gives no more progress or answer.
	 */
	public void cancel() {
		UZHttpClient.get().cancel(param.getTag());
	}

	public HttpResult makeTimeoutError() {
		// Status 0 with the text "timeout", matching a request that got no answer.
		return new HttpResult(0, null, "timeout");
	}

	public void deliverError(HttpResult error) {
		// The callback is read once into a local, so a setCallback on another thread cannot change
		// it between the check and the call.
		RequestCallback cb = callback;
		if (cb != null) {
			cb.onFinish(error);
		}
	}

	/**
	 * The HTTP client reports a download's percent only, so the byte count passed on is 0.
	 */
	public void deliverProgress(double percent) {
		ioHappened = true;
		RequestCallback cb = callback;
		// Progress that arrives after the request finished is ignored.
		if (!finished && cb != null) {
			cb.onProgress(0, percent);
		}
	}

	public void deliverResult(HttpResult result) {
		ioHappened = true;
		// Only the first result is delivered, and finished is set before the callback runs, so a
		// second result returns here.
		if (finished) {
			return;
		}
		// A result travels the same onFinish path that errors use.
		finish("done");
		deliverError(result);
	}
}
