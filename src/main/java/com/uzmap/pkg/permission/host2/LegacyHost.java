/*
 * Permission host for devices below API 23, where permissions are granted at install time. It
 * reports that no rationale is needed, and it throws IllegalStateException if asked to request or
 * explain permissions.
 */
package com.uzmap.pkg.permission.host2;

import android.app.Activity;
import android.content.Context;

/**
 * API < 23
 * @param <T>
 */
@SuppressWarnings("All")
class LegacyHost<T> extends PermissionHost<T> {

    public LegacyHost(T host) {
        super(host);
    }

    @Override
    public Context getContext() {
        // Only an Activity host yields a Context; a host of any other type throws instead.
        if (getHost() instanceof Activity) {
            return (Context)getHost();
        } else {
            throw new IllegalStateException("Unknown host: " + getHost());
        }
    }

    @Override
    public void requestPermissions(int requestCode, String... perms) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        // Always false, so PermissionHost.isPermanentlyDenied returns true for every permission on
        // this host.
        return false;
    }

    @Override
    public void showRationaleAndRequest(String content,
                                        String positiveBtnLabel,
                                        String canceltext,
                                        int requestCode,
                                        boolean alwaysShowRationale,
                                        String... perms) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }
}
