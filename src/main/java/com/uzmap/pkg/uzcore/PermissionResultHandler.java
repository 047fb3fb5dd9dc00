/*
 * Handles permission-rationale callbacks for an activity. When the rationale is requested and any
 * of the listed permissions is permanently denied, it asks for them again with a rationale message
 * built from that list.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;

import com.uzmap.pkg.permission2.PermissionManager;
import com.uzmap.pkg.permission2.RationaleCallback;

import java.util.List;

public class PermissionResultHandler implements RationaleCallback {
    private Activity activity;

    public PermissionResultHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPermissionsDenied(int requestCode, List<String> list) {
    }

    @Override
    public void onRequestRationale(int requestCode, List<String> list) {
        if (PermissionManager.anyPermanentlyDenied(this.activity, list)) {
            PermissionManager.requestPermissions(this.activity, PermissionManager.getRationaleMessage(list), requestCode, list);
        }
    }
}
