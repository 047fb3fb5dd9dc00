/*
 * Hosts one page of the app in a WebView. loadPage records the URL and chooses how to load it, and
 * evaluateScript sends script to the page on the UI thread. Subclasses supply the widget info, the
 * forbidden-call check and the focus and bridge-ready hooks. The constructor wires focus and
 * long-click listeners that are built around this view. The name and current URL are plain fields
 * that the WebViewProvider getters return.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;

import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.util.UiThread;
import com.uzmap.pkg.webview.FocusChangeListener;
import com.uzmap.pkg.webview.LongClickListener;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

/**
 * A web view that runs a page of the app: it answers the page's script, knows the URL it shows
 * and the widget the page belongs to, and asks the host whether a call is forbidden.
 */
public abstract class UZWebView extends WebView implements WebViewProvider {

    private String mCurrentUrl;
    private String mName;

    /**
     * Uptime in milliseconds of the last long click that isWithinInterval checked; 0 means none
     * has been recorded yet in this view.
     */
    private long mLastLongClick;

    public UZWebView(Context context) {
        super(context);
        setOnFocusChangeListener(new FocusChangeListener(this));
        setOnLongClickListener(new LongClickListener(this));
    }

    /**
     * The page gained or lost the input focus.
     */
    public abstract void onViewFocusChange(View v, boolean hasFocus);

    /**
     * Whether the last long click was less than interval ms ago; this one counts as the last.
     */
    public boolean isWithinInterval(int interval) {
        long now = SystemClock.uptimeMillis();
        // A first long click never counts as within. Example: last at 1000 ms, now 1300, interval
        // 500 gives true; now 1600 gives false.
        boolean within = mLastLongClick != 0 && now - mLastLongClick < interval;
        // The time is recorded whether or not the click was within, so every call restarts the
        // interval.
        mLastLongClick = now;
        return within;
    }

    /**
     * A long press keeps its default (selecting, the text menu) only on an editable field.
     */
    public boolean isLongClickAllowed() {
        return getHitTestResult().getType() == HitTestResult.EDIT_TEXT_TYPE;
    }

    public abstract UZWidgetInfo getWidgetInfo();

    /**
     * Whether the host forbids this page's call of module's event.
     */
    public abstract boolean isForbidden(String url, String module, String event);

    /**
     * The page's bridge is ready (its ready script ran).
     */
    public abstract void applyOverride();

    @Override
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    /**
     * Package-private, so apart from loadPage only code of this package sets the URL.
     */
    void setCurrentUrl(String url) {
        mCurrentUrl = url;
    }

    /**
     * Runs script in the page, from any thread.
     */
    public void evaluateScript(final String js) {
        UiThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback is null, so the script's result is dropped.
                evaluateJavascript(js, null);
            }
        });
    }

    public void loadPage(String url, String data) {
        // Recorded before loading in every branch, so getCurrentUrl names the requested page even
        // while it is still loading.
        mCurrentUrl = url;
        // Without data, the first five characters (the scheme) are cut off and the rest is loaded
        // as HTML with no base; for example "data:<p>x</p>" loads "<p>x</p>".
        if (data == null && url.startsWith("data:")) {
            // a data: url (loader mode's not-found page) carries the page's HTML itself
            loadDataWithBaseURL(null, url.substring(5), "text/html", "UTF-8", null);
        } else if (data != null) {
            // Given data, the URL only serves as the base, so relative links in the HTML resolve
            // against it; the URL itself is not fetched.
            loadDataWithBaseURL(url, data, "text/html", "UTF-8", null);
        } else {
            loadUrl(url);
        }
    }
}
