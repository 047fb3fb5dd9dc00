/*
 * A Robolectric WebView shadow, enabled by each test's @Config, that records every evaluated
 * script and runs the client's page-load callbacks on each loadUrl.
 */
package com.uzmap.pkg;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every script the app sends to a page, since Robolectric's web view keeps only the last.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    /**
     * Kept in send order and only ever appended to; tests read it through AppHarness.scripts and
     * index into it.
     */
    public final List<String> scripts = new ArrayList<String>();

    /**
     * Each load runs the client's page callbacks, as a real web view's load does.
     */
    @Implementation
    @Override
    protected void loadUrl(String url) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // Recorded before being passed on, so every script is kept and not just the last one
        // ShadowWebView holds.
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }
}
