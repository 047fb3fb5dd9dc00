package com.uzmap.pkg.uzkit.fineHttp;

/**
 * Receives the answer of a request given to UZHttpClient, on the main thread.
 */
public interface RequestListener {

	void onResult(Response response);
}
