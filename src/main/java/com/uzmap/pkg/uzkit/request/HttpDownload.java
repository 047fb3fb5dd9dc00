/*
 * Tracks where a download's answer landed: a successful result's data replaces the requested path
 * before the base class passes the result on, so getSavePath reports the saved file from then on.
 */
package com.uzmap.pkg.uzkit.request;

import com.uzmap.pkg.uzkit.fineHttp.RequestParam;

/**
 * A request whose answer is saved to a file.
 */
public class HttpDownload extends Request {

	private String savePath;

	public HttpDownload(String url) {
		super(RequestParam.METHOD_DOWNLOAD, url);
	}

	/**
	 * The saved file once the download succeeded, before that the path asked for (may be null).
	 */
	public String getSavePath() {
		return savePath != null ? savePath : getParam().getSavePath();
	}

	@Override
	public void deliverResult(HttpResult result) {
		if (result.success()) {
			// Set before super.deliverResult so code reached from there already sees the saved
			// path; a failed result keeps the requested one.
			savePath = result.data;
		}
		super.deliverResult(result);
	}
}
