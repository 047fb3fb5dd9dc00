/*
 * Runtime-permission host backed by an Activity: requests and rationale checks go through
 * ActivityCompat. showRationale builds a non-cancelable confirmation dialog whose two buttons both
 * feed one PermissionDialogListener. The activity is passed to that listener as callback and as
 * rationale listener only when it implements those interfaces; otherwise null is passed.
 */
package com.uzmap.pkg.permission.host;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import com.uzmap.pkg.core.ui.ConfirmDialog;
import com.uzmap.pkg.permission.PermissionCallback;
import com.uzmap.pkg.permission.PermissionConfig;
import com.uzmap.pkg.permission.PermissionDialogListener;
import com.uzmap.pkg.permission.RationaleListener;

class ActivityHost extends PermissionHost<Activity> {
    public ActivityHost(Activity host) {
        super(host);
    }

    @Override
    public void doRequest(int requestCode, String... permissions) {
        // The outcome arrives later in the activity's onRequestPermissionsResult, carrying the
        // same requestCode.
        ActivityCompat.requestPermissions(getHost(), permissions, requestCode);
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), permission);
    }

    @Override
    public Context getContext() {
        return getHost();
    }

    @Override
    public void showRationale(String title, String positiveText, String negativeText, int requestCode, boolean alwaysShowRationale, String... permissions) {
        Context context = getContext();
        // Stays null unless the activity implements the interface, so the dialog listener may
        // receive null here.
        PermissionCallback callback = null;
        if (context instanceof PermissionCallback) {
            callback = (PermissionCallback) context;
        }
        RationaleListener listener = null;
        if (context instanceof RationaleListener) {
            listener = ((RationaleListener) context);
        }
        // The constructor takes the two button texts first and the title third, an order that
        // differs from this method's parameters.
        PermissionConfig config = new PermissionConfig(positiveText, negativeText, title, requestCode, alwaysShowRationale, permissions);
        PermissionDialogListener dialogListener = new PermissionDialogListener(context, config, callback, listener);

        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context, null);
        builder.setTitle(config.message);
        // Non-cancelable, so the dialog can only be closed through one of the two buttons.
        builder.setCancelable(false);
        builder.setMessage(title);
        builder.setPositiveButton(positiveText, dialogListener);
        builder.setNegativeButton(negativeText, dialogListener);
        builder.create().show();
    }
}
