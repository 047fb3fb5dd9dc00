package com.uzmap.pkg.uzmodules.browser.webview;

import android.app.Activity;
import android.text.TextUtils;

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
                DownloadDialog dialog = new DownloadDialog(activity, null);
                dialog.setUrl(url);
                if (!TextUtils.isEmpty(mimetype)) {
                    dialog.setMimeType(mimetype);
                }
                dialog.show();
            }
        };
    }
}
