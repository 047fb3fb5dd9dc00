package com.uzmap.pkg.uzkit.fineHttp;

import org.json.JSONObject;

/**
 * Receives a request's answer and, for a download or upload, its progress, on the main thread.
 */
public interface ProgressListener {

	/**
	 * Called last, once per request that was not cancelled.
	 */
	void onResult(Response response);

	/**
	 * type 0: progress of a download or a file upload, data has "percent" (0 to 100, one decimal),
	 * sent only when the request asks for progress and, for a download, the server gives a length.
	 * For a download only, 1: done, data has "savePath" and "contentType"; 2: failed, data has "msg".
	 */
	void onProgress(int type, JSONObject data);
}
