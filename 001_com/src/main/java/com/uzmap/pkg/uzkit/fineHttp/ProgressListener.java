package com.uzmap.pkg.uzkit.fineHttp;

import org.json.JSONObject;

/**
 * Receives a request's answer and, for a download, its progress, on the main thread.
 */
public interface ProgressListener {

	/**
	 * Called last, once per request that was not cancelled.
	 */
	void onResult(Response response);

	/**
	 * For a download only. type 0: progress, data has "percent" (0 to 100, one decimal), sent only
	 * when the request asks for progress and the server gives a length; 1: done, data has
	 * "savePath" and "contentType"; 2: failed, data has "msg".
	 */
	void onProgress(int type, JSONObject data);
}
