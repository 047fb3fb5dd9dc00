/*
 * Checks whether a URL can be handed to another app by asking the package manager to resolve a
 * view intent for it. attach must come first; until then every URL is refused.
 */
package com.uzmap.pkg.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Lets a page open a link of another app (tel:, mailto:, an app's own scheme) only when an app
 * on the device handles it.
 */
public class AppLinkFilter {

    private Activity activity;

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public boolean allows(String url) {
        if (activity == null || url == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return intent.resolveActivity(activity.getPackageManager()) != null;
    }
}
