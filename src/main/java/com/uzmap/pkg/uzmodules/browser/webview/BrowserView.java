/*
 * Vertical layout with a title bar above a frame that holds the WebView and a thin progress strip.
 * It acts as the BrowserCallback for its own title bar, chrome client and web view client: it
 * updates the bar and strip and forwards each event to the outer callback given to the
 * constructor. File-chooser starts go out through that outer callback, and their result must come
 * back through onActivityResult, which hands it to the one stored pending callback. After destroy
 * the outer callback is null, and loads, script runs and navigation calls return early.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.uzmap.pkg.uzkit.UZUtility;

import java.util.Map;

public class BrowserView extends LinearLayout implements BrowserCallback {

    /**
     * Set only after the outer start returns, and cleared after one result is delivered.
     */
    private ResultCallback pendingResultCallback;
    private BrowserWebView webView;
    private BrowserCallback callback;

    private ProgressBar2 progressBar;
    /**
     * Lets the strip be made visible once per load rather than on every update.
     */
    private boolean progressShown;

    private boolean destroyed;
    private TitleBar titleBar;
    /**
     * Holds the last value passed to setTitleBarVisible. It is false until then, so colour setters
     * called earlier are ignored.
     */
    private boolean visible;

    public BrowserView(Context context, BrowserCallback listener) {
        super(context);
        this.callback = listener;
        setOrientation(LinearLayout.VERTICAL);

        titleBar = new TitleBar(context, this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, UZUtility.dipToPix(45));
        titleBar.setLayoutParams(params);
        addView(titleBar);

        FrameLayout frameLayout = new FrameLayout(context);
        webView = createWebView(context);
        FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webParams);
        webView.setWebChromeClient(new BrowserChromeClient(this));
        webView.setWebViewClient(new BrowserWebViewClient(this));
        frameLayout.addView(webView);

        progressBar = new ProgressBar2(context, 0xff45c01a);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                UZUtility.dipToPix(3));
        progressBar.setLayoutParams(progressParams);
        frameLayout.addView(progressBar);

        // Starting at 100 hides the strip until a page reports lower progress. The value also
        // reaches the outer callback, which is already set.
        this.setProgress(100);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;
        frameLayout.setLayoutParams(params);
        addView(frameLayout);
    }

    public static BrowserWebView createWebView(Context context) {

        BrowserWebView result = new BrowserWebView(context, null);

        // Uses software rendering when the BrowserUtils device check returns true.
        if (BrowserUtils.isXiaomiOnJellyBean()) {
            result.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        return result;
    }

    /**
     * Header names match case-insensitively and null keys are skipped. The first user-agent entry
     * replaces the WebView's user agent for all later loads, so {'User-Agent': 'X'} sets 'X'.
     */
    private void applyUserAgent(Map<String, String> header) {
        if (header == null) {
            return;
        }

        for (Map.Entry<String, String> entry : header.entrySet()) {
            String head = entry.getKey();
            if (head == null) {
                continue;
            }
            if ("user-agent".equalsIgnoreCase(head)) {
                webView.getSettings().setUserAgentString(entry.getValue());
                return;
            }
        }
    }

    @Override
    public Activity getActivity() {
        return (Activity) this.getContext();
    }

    @Override
    public void setProgress(int value) {
        if (this.progressBar != null) {

            // Values are percent, while the strip works in hundredths of a percent. So 30 becomes
            // target 3000, and 100 or more jumps to 10000 and hides the strip. The outer callback
            // gets the raw value either way.
            if (value >= 100) {
                this.progressBar.setTargetProgress(10000);
                this.progressBar.setVisibility(View.GONE);
                this.progressShown = false;
            } else {
                if (!this.progressShown) {
                    this.progressBar.setVisibility(View.VISIBLE);
                    this.progressShown = true;
                }
                this.progressBar.setTargetProgress(10000 * value / 100);
            }
        }
        if (this.callback != null) {
            this.callback.setProgress(value);
        }
    }

    public final void onActivityResult(int requestCode, int resultCode,
                                       Intent data) {
        // Any result arriving here, whatever its request code, goes to the one pending callback,
        // which is then cleared.
        if (this.pendingResultCallback != null) {
            this.pendingResultCallback.onResult(requestCode, resultCode,
                    data);
            this.pendingResultCallback = null;
        }
    }

    public void applyOptions(Bundle conf) {

        if (conf == null) {
            return;
        }

        // Missing keys read as 0: ProgressBar2 turns that into its default colour, while the title
        // colours use 0 (transparent) as given. Visibility is set first because the colour setters
        // do nothing while the bar is flagged hidden.
        this.setProgressColor(conf.getInt("color"));
        this.setTitleBarVisible(conf.getBoolean("visible", true));
        this.setTitleBarColor(conf.getInt("bg"));
        this.setTitleTextColor(conf.getInt("textColor"));
        this.setScaleEnabled(conf.getBoolean("scaleEnabled", false));

        // Headers come from a nested 'headers' bundle converted to a map. A missing or empty url
        // shows a toast and loads nothing.
        String url = conf.getString("url");
        if (!TextUtils.isEmpty(url)) {
            this.loadUrl(url, BrowserUtils.bundleToMap(conf
                    .getBundle("headers")));
        } else {
            Toast.makeText(getContext(), "无效的url", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only one request can be pending. A second call made before onActivityResult is dropped, and
     * its callback is never invoked. A start that throws leaves none pending, so the caller's
     * fallback can be started.
     */
    @Override
    public final void startActivityForResult(ResultCallback callback,
                                             Intent intent, int requestCode) {

        if (this.pendingResultCallback != null) {
            return;
        }

        this.callback.startActivityForResult(callback, intent, requestCode);
        this.pendingResultCallback = callback;
    }

    @Override
    public void onTitleChanged(String title) {
        this.titleBar.setTitle(title);
        if (this.callback != null) {
            this.callback.onTitleChanged(title);
        }
    }

    public final void loadUrl(String url, Map<String, String> header) {

        if (this.isDestroyed()) {
            return;
        }

        // Without headers the current user agent is kept. With headers, any user-agent entry is
        // applied to the settings before loading.
        if (header == null) {
            webView.loadUrl(url);
            return;
        }

        applyUserAgent(header);

        webView.loadUrl(url, header);
    }

    public void setTitleBarVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            this.titleBar.setVisibility(View.VISIBLE);
        } else {
            this.titleBar.setVisibility(View.GONE);
        }
    }

    public void setProgressColor(int color) {
        this.progressBar.setColor(color);
    }

    @Override
    public void onPageFinished(String url) {
        if (this.callback != null) {
            this.callback.onPageFinished(url);
        }
    }

    public void setScaleEnabled(boolean enabled) {
        BrowserHelper.enableZoom(webView, enabled);
    }

    @Override
    public boolean handleBackPress() {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else if (this.callback != null) {
                this.callback.handleBackPress();
            }
        }
        return false;
    }

    @Override
    public View getView() {
        // Returns the WebView itself, not this layout.
        return this.webView;
    }

    public void setTitleBarColor(int color) {
        if (!this.visible) {
            return;
        }
        titleBar.setBackgroundColor(color);
    }

    @Override
    public void onReceivedError(String errorURL) {
        if (this.callback != null) {
            this.callback.onReceivedError(errorURL);
        }
        // An error always finishes and hides the progress strip.
        this.setProgress(100);
    }

    public void setTitleTextColor(int color) {
        if (!this.visible) {
            return;
        }
        titleBar.setTextColor(color);
    }

    @Override
    public void onPageStarted(String url) {

        if (this.callback != null) {
            this.callback.onPageStarted(url);
        }

        // The URL serves as the title only while the bar is on screen. onTitleChanged replaces it
        // later.
        if (!this.titleBar.isShown()) {
            return;
        }

        this.titleBar.setTitle(url);
    }

    public boolean isDestroyed() {
        return this.destroyed;
    }

    public void destroy() {
        // Flagged first so later loads are ignored. Exceptions from the WebView's destroy are
        // swallowed.
        this.destroyed = true;
        this.callback = null;
        if (webView != null) {
            try {
                webView.destroy();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        return this.callback.shouldOverrideUrlLoading(url);
    }

    public final void executeJavascript(String code) {
        if (this.isDestroyed()) {
            return;
        }
        // Runs code through a javascript: URL, so 'alert(1)' loads 'javascript:alert(1)'. No
        // result comes back.
        this.webView.loadUrl("javascript:" + code);
    }

    public final boolean goBack() {
        if (this.isDestroyed()) {
            return false;
        }
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return false;
    }

    public final boolean goForward() {

        if (this.isDestroyed()) {
            return false;
        }

        if (this.webView.canGoForward()) {
            this.webView.goForward();
            return true;
        }
        return false;
    }
}
