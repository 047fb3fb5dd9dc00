/*
 * Receives checkUpdate's answer as a Results.
 */
package com.uzmap.pkg.openapi.mam;

/**
 * Hears the answer of UpdateManager.checkUpdate, on the main thread.
 */
public interface UpdateCallback {

	void onResult(Results results);
}
