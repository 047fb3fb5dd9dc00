/*
 * Base for objects that request runtime permissions for a host, with subclasses supplying the
 * platform calls. create picks LegacyHost below API 23 and ActivityHost otherwise.
 * requestWithRationale chooses between showing a rationale dialog first and requesting directly.
 * containsNonRationale reports whether any permission no longer calls for a rationale.
 */
package com.uzmap.pkg.permission.host;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.List;

public abstract class PermissionHost<T> {

    private T host;

    public static PermissionHost<? extends Activity> create(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LegacyHost<Activity>(activity);
        }
        return new ActivityHost(activity);
    }

    public PermissionHost(T host) {
        this.host = host;
    }

    public abstract void doRequest(int requestCode, String... permissions);

    public abstract boolean shouldShowRationale(String permission);

    public abstract Context getContext();

    public abstract void showRationale(String title, String positiveText, String negativeText, int requestCode, boolean alwaysShowRationale, String... permissions);

    private boolean shouldShowAnyRationale(String... permissions) {
        for (String permission : permissions) {
            // Returns at the first permission that needs a rationale.
            if (shouldShowRationale(permission)) return true;
        }
        return false;
    }

    public void requestWithRationale(String title, String positiveButtonText, String negativeButtonText,
                                     int requestCode, boolean alwaysShowRationale, String... permissions) {
        // With true, the check is skipped. With false, for permissions {A, B} where only B needs a
        // rationale, the dialog is still shown; the request goes out directly only when none needs
        // one.
        if (alwaysShowRationale) {
            showRationale(title, positiveButtonText, negativeButtonText, requestCode, alwaysShowRationale, permissions);
        } else {
            if (shouldShowAnyRationale(permissions)) {
                showRationale(title, positiveButtonText, negativeButtonText, requestCode, alwaysShowRationale, permissions);
            } else {
                doRequest(requestCode, permissions);
            }
        }
    }

    public void requestPermissions(int requestCode, String... permissions) {
        doRequest(requestCode, permissions);
    }

    public boolean containsNonRationale(List<String> permissions) {
        for (String permission : permissions) {
            // True as soon as one permission has shouldShowRationale false; an empty list gives
            // false.
            if (isNotRationale(permission)) return true;
        }
        return false;
    }

    public boolean isNotRationale(String permission) {
        return !shouldShowRationale(permission);
    }

    public T getHost() {
        return host;
    }
}
