/*
 * Routes the web view's navigation events to the host. It reports page start and finish, syncs
 * cookies after http and https pages load, asks the user about certificate errors and always
 * follows long redirect chains. Each URL load is offered first to the host, then to BrowserHelper,
 * and only valid URLs that neither of them claims load normally.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.URLUtil;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.uzmap.pkg.uzcore.UiStrings;

final class BrowserWebViewClient extends WebViewClient {

	private BrowserCallback host;
	private BrowserHelper urlHandler;

	BrowserWebViewClient(BrowserCallback host) {
		this.host = host;
		this.urlHandler = new BrowserHelper(host);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		host.onPageFinished(url);
		// Prefix matching also covers https, so cookies are synced after every web page but not
		// after file or custom scheme pages.
		if (url.startsWith("http")) {
			CookieHelper.getInstance(host.getActivity()).syncCookies();
		}
	}

	@Override
	public void onPageStarted(WebView view, String url,
			Bitmap favicon) {
		host.onPageStarted(url);
	}

	@Override
	public void onReceivedSslError(WebView view,
			final SslErrorHandler handler, SslError error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
		builder.setTitle(UiStrings.alertTitle);
		builder.setMessage(UiStrings.certificateErrorText);

		builder.setPositiveButton(UiStrings.continueLabel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.proceed();
					}
				});
		builder.setNegativeButton(UiStrings.cancelLabel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
		builder.create().show();
	}

	@Override
	public void onTooManyRedirects(WebView view,
			Message cancelMsg, Message continueMsg) {
		continueMsg.sendToTarget();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view,
			String url) {
		// Returning true stops the web view from loading the URL. The host gets first say, the
		// helper second, and any URL that URLUtil rejects is dropped silently instead of loaded.
		if (host.shouldOverrideUrlLoading(url)) {
			return true;
		}
		if (urlHandler.shouldOverrideUrl(url)) {
			return true;
		}
		if (!URLUtil.isValidUrl(url)) {
			return true;
		}
		return false;
	}


}
