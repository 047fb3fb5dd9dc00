/*
 * Wraps the platform WebView cookie store in a single, lazily created instance built from the
 * context held by AppRuntime. The constructor turns cookie acceptance on. Below API 21 it also
 * clears session and expired cookies. Cookie writes made through setCookie are persisted by
 * syncCookies, which uses CookieSyncManager before API 21 and CookieManager.flush from 21 on.
 */
package com.uzmap.pkg.web;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.uzmap.pkg.uzcore.external.ViewUtils;
import com.uzmap.pkg.uzcore.AppRuntime;

public class CookieHelper {

	private CookieSyncManager syncManager;

	private CookieManager cookieManager;

	private static CookieHelper instance;

	private CookieHelper(Context ctx) {
		try {
			// If createInstance throws, the failure is swallowed and syncManager stays null, so
			// syncCookies and stopSync skip their step on older releases.
			syncManager = CookieSyncManager.createInstance(ctx);
		} catch (Exception e) {

		}
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// setAcceptFileSchemeCookies
		if (ViewUtils.sdkInt >= 12) {
			CookieManager.setAcceptFileSchemeCookies(true);
		}
		if (ViewUtils.sdkInt < 21) {
			cookieManager.removeSessionCookie();
			cookieManager.removeExpiredCookie();
		}
	}

	/**
	 * The class lock ensures that concurrent first calls build only one instance.
	 */
	public static final CookieHelper getInstance() {
		synchronized (CookieHelper.class) {
			if (instance == null) {
				instance = new CookieHelper(
						AppRuntime.getInstance().getContext());
			}
		}

		return instance;
	}

	public final String getCookie(String url) {
		return cookieManager.getCookie(url);
	}

	public final void setThirdPartyCookiesAccepted(WebView webView, boolean on) {
		if (ViewUtils.sdkInt >= 21) {
			cookieManager.setAcceptThirdPartyCookies(webView, on);
		}
	}

	/**
	 * A null cookie string is ignored. Otherwise the value is stored and persisted at once, so it
	 * survives without a separate sync call.
	 */
	public final void setCookie(String url, String cookies) {
		if (cookies == null) {
			return;
		}
		cookieManager.setCookie(url, cookies);
		syncCookies();
	}

	public final void syncCookies() {
		if (ViewUtils.sdkInt < 21) {
			if (syncManager == null) {
				return;
			}
			syncManager.sync();
		} else {
			cookieManager.flush();
		}
	}

	public final void stopSync() {
		if (ViewUtils.sdkInt < 21 && syncManager != null) {
			syncManager.stopSync();
		}
	}

}
