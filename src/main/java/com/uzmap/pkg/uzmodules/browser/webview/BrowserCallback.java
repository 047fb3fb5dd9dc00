/*
 * Decouples BrowserView from the screen that shows it: the view reports page events to the host
 * and asks it to close the screen or start activities.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The host of a browser view: hears its web view's events, and starts activities whose result
 * goes back to the given callback.
 */
public interface BrowserCallback {

    Activity getActivity();

    /** The web view that shows the page. */
    View getView();

    /** A percentage; 100 or more means the load is done. */
    void setProgress(int value);

    void onTitleChanged(String title);

    void onPageStarted(String url);

    void onPageFinished(String url);

    void onReceivedError(String errorURL);

    /** True when the host handles the url itself, so the web view does not load it. */
    boolean shouldOverrideUrlLoading(String url);

    /** The back key or the title bar's back label. */
    boolean handleBackPress();

    /**
     * requestCode lets the host match the returning result; the callback is where the view expects
     * that result to be delivered.
     */
    void startActivityForResult(ResultCallback callback, Intent intent, int requestCode);
}
