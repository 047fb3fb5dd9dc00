/*
 * Maps a RequestParam onto a Request of the matching kind, so downloads get HttpDownload's
 * save-path tracking.
 */
package com.uzmap.pkg.uzkit.request;

import com.uzmap.pkg.uzkit.fineHttp.RequestParam;

/**
 * Turns the HTTP client's request description into a Request.
 */
public final class HttpParams {

	/**
	 * A download method gives an HttpDownload. The Request sends param itself, so later changes
	 * to param reach it.
	 */
	public static Request toRequest(RequestParam param, APICloudHttpClient client) {
		Request request = param.getMethod() == RequestParam.METHOD_DOWNLOAD
				? new HttpDownload(param.getUrl()) : new Request(param.getMethod(), param.getUrl());
		// The constructor only took the method and URL; setParam hands over the rest, such as the
		// save path HttpDownload falls back on.
		request.setParam(param);
		return request;
	}
}
