package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.util.UiThread;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

/**
 * A web view that runs a page of the app: it answers the page's script, knows the URL it shows
 * and the widget the page belongs to, and asks the host whether a call is forbidden.
 */
public abstract class UZWebView extends WebView implements WebViewProvider {

    private String mCurrentUrl;
    private String mName;

    public UZWebView(Context context) {
        super(context);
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
                evaluateJavascript(js, null);
            }
        });
    }

    public void loadPage(String url, String data) {
        mCurrentUrl = url;
        if (data != null) {
            loadDataWithBaseURL(url, data, "text/html", "UTF-8", null);
        } else {
            loadUrl(url);
        }
    }
}
