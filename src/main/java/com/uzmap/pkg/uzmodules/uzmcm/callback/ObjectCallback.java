/*
 * The result of a single request, handed over as raw text without parsing.
 */
package com.uzmap.pkg.uzmodules.uzmcm.callback;

/**
 * The answer to a request for one object. onSuccess gets the server's answer as text; onError the
 * server's error body, or the reason no answer came.
 */
public interface ObjectCallback {

	void onSuccess(String response);

	void onError(String errMsg);
}
