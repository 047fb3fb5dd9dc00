/*
 * Host used below API 23, where permissions are granted at install time: a rationale is never
 * needed, and requesting or showing a rationale throws.
 */
package com.uzmap.pkg.permission.host;

import android.app.Activity;
import android.content.Context;

class LegacyHost<T> extends PermissionHost<T> {
    public LegacyHost(T host) {
        super(host);
    }

    @Override
    public void doRequest(int requestCode, String... permissions) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        // Always false, so PermissionHost.isNotRationale is true for every permission on this
        // host.
        return false;
    }

    @Override
    public void showRationale(String title, String positiveText, String negativeText, int requestCode, boolean alwaysShowRationale, String... permissions) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    public Context getContext() {
        T host = getHost();
        if (host instanceof Activity) {
            return (Context) host;
        }

        // Only Activity hosts yield a context; any other host type throws.
        throw new IllegalStateException("Unknown host: " + host);
    }
}
