/*
 * Receives a request's result code, string data and event JSON.
 */
package com.uzmap.pkg.uzcore;

public interface ResultCallback {
	
	public void onResult(int requestCode, int resultCode, String data, String eventJson);

}
