/*
 * WebViewClient that passes a page's start and finish and each url-override decision to the
 * ActivityPageManager of its activity, and loads the bridge script into every page once it
 * finishes.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.uzmap.pkg.uzcore.web.bridge.BridgeScript;

/**
 * The first link of a page's WebViewClient chain: tells the activity's manager of the page's
 * load and hands the page the bridge's script when it has loaded.
 */
public class BaseWebClient extends WebViewClient {

    protected final ActivityPageManager host;
    /**
     * Read from RuntimeFlags once, when the client is made.
     */
    protected boolean interceptEnabled = RuntimeFlags.isEnabled();

    BaseWebClient(Activity activity) {
        host = ActivityPageManager.obtain(activity);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The client expects to serve FrameWebView pages; any other WebView fails this cast.
        FrameWebView page = (FrameWebView) view;
        page.setCurrentUrl(url);
        host.onPageStarted(page, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        FrameWebView page = (FrameWebView) view;
        // The script is evaluated before the manager hears of the finish.
        page.evaluateScript(BridgeScript.getInstance().buildScript());
        host.onPageFinished(page, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return host.requestShouldOverrideUrlLoading((FrameWebView) view, url);
    }
}
