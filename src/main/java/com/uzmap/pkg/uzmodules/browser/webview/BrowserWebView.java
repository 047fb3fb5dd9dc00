/*
 * A web view that applies the shared BrowserHelper settings and overlay scrollbars on creation,
 * and that records whether it has been destroyed.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

public class BrowserWebView extends WebView {

	public boolean destroyed;

	BrowserWebView(Context context, Object config) {
		super(context);
		setupWebView();
	}

	private void setupWebView() {
		setVerticalScrollbarOverlay(true);
		setHorizontalScrollbarOverlay(true);
		BrowserHelper.applySettings(this);
	}

	@Override
	public void destroy() {
		// The flag is set before the real destroy runs, so code that checks it stops using the
		// view even while destruction is in progress.
		destroyed = true;
		super.destroy();
	}
}
