/*
 * Extends HttpRequest so that a request can also run as a Runnable timeout task. Most overrides
 * only delegate to the superclass. setNeedEncode, setShouldCache and setTag return this so that
 * calls can be chained.
 */
package com.uzmap.pkg.uzkit.request;

import android.util.Log;

import com.uzmap.pkg.core.net.http.HttpRequest;

import java.util.Map;

public class Request extends HttpRequest implements Runnable {

	public Request(int method, String url) {
		super(method, url);
	}

	@Override
	public void addHeader(String key, String value) {
		super.addHeader(key, value);
	}

	@Override
	public void addHeader(Map<String, String> headers) {
		super.addHeader(headers);
	}

	@Override
	public void run() {
		// Timeout check: when isFinished() or ioHappened() reports true, it returns with no
		// effect, so only a request that reports neither is aborted.
		if (isFinished() || ioHappened()) {
			return;
		}
		Log.e("ldx", "Request Accurate timeout: " + getTag());
		// The timeout error is delivered before cancel and finish. The callback is then cleared,
		// so no later result can reach it.
		deliverError(makeTimeoutError());
		cancel();
		finish("abort");
		setCallback(null);
	}

	@Override
	public void setCallback(RequestCallback callback) {
		super.setCallback(callback);
	}

	@Override
	public void setCertificate(String id, String password) {
		super.setCertificate(id, password);
	}

	@Override
	public void setCharset(String charset) {
		super.setCharset(charset);
	}
	
	@Override
	public Request setNeedEncode(boolean needEncode) {
		super.setNeedEncode(needEncode);
		return this;
	}

	@Override
	public void setNeedReport(boolean needReport) {
		super.setNeedReport(needReport);
	}

	@Override
	public void setSafeMode(int safe) {
		super.setSafeMode(safe);
	}

	@Override
	public Request setShouldCache(boolean shouldCache) {
		super.setShouldCache(shouldCache);
		return this;
	}

	@Override
	public Request setTag(Object tag) {
		super.setTag(tag);
		return this;
	}

	@Override
	public void setTimeout(int timeout) {
		super.setTimeout(timeout);
	}

}
