/*
 * Carries an activity result back to the browser code that asked for it, matched by requestCode.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.content.Intent;

/**
 * Receives the result of an activity started through BrowserCallback.startActivityForResult.
 */
public interface ResultCallback {

    void onResult(int requestCode, int resultCode, Intent data);
}
