/*
 * Process-wide singleton around the WebView library's cookie manager. The first getInstance call
 * builds it: cookies are accepted and, below API 21, session and expired cookies are dropped.
 * Later calls ignore their context argument. syncCookies flushes through CookieSyncManager only
 * below API 21.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.content.Context;
import android.os.Build;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

class CookieHelper {

    private static CookieHelper instance;
    private CookieManager cookieManager;
    private CookieSyncManager syncManager;

    private CookieHelper(Context context) {

        // A failed createInstance leaves syncManager null, and syncCookies then skips the flush.
        try {
            this.syncManager = CookieSyncManager.createInstance(context);
        } catch (Exception e) {

        }

        this.cookieManager = CookieManager.getInstance();

        this.cookieManager.setAcceptCookie(true);

        if (Build.VERSION.SDK_INT < 21) {
            this.cookieManager.removeSessionCookie();
            this.cookieManager.removeExpiredCookie();
        }
    }

    public final static CookieHelper getInstance(Context context) {
        synchronized (CookieHelper.class) {
            if (instance == null) {
                instance = new CookieHelper(context);
            }
            return instance;
        }
    }

    public final void syncCookies() {
        if (Build.VERSION.SDK_INT >= 21) {
            return;
        }
        if (this.syncManager != null) {
            this.syncManager.sync();
        }
    }
}
