/*
 * The result of a list request: the raw JSON array text, or an error message.
 */
package com.uzmap.pkg.uzmodules.uzmcm.callback;

/**
 * The answer to a request for a list of objects: onSuccess gets the server's JSON array as text.
 */
public interface ListCallback {

	void onSuccess(String response);

	void onError(String errMsg);
}
