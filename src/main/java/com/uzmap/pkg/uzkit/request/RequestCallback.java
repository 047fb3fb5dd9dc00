/*
 * Callback base: subclasses must implement onFinish, while onProgress does nothing unless
 * overridden.
 */
package com.uzmap.pkg.uzkit.request;

/**
 * 网络请求回调。
 */
public abstract class RequestCallback {

	public void onProgress(long downloadedBytes, double progress) {
	}

	/**
	 * 请求结束时回调。
	 */
	public abstract void onFinish(HttpResult result);
}
