/*
 * Builds the web view's download listener, which hands each download to DownloadDialog, tied to
 * the given activity.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.app.Activity;

import com.tencent.smtt.sdk.DownloadListener;
import com.uzmap.pkg.webview.DownloadDialog;

/**
 * A link to a file in the browser is downloaded with the program's download dialog, then opened.
 */
final class DownloadHelper {

    static DownloadListener create(final Activity activity) {
        return new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                // Only the url and mime type are used; the user agent, content disposition and
                // length are dropped.
                DownloadDialog.start(activity, url, mimetype);
            }
        };
    }
}
