/*
 * Base callback of one permission request: subclasses get the final outcome through onResult,
 * while the activity and the last result passed to onNeedSettings stay readable for a recheck
 * later.
 */
package com.uzmap.pkg.permission2;

import android.app.Activity;

/**
 * Callback of one request. It keeps the result handed to onNeedSettings, which
 * PermissionManager.onActivityResult rechecks when the settings screen returns.
 */
public abstract class PermissionCallback {
	private final Activity activity;

	private PermissionResult result;

	public PermissionCallback(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Null until onNeedSettings has run at least once.
	 */
	public PermissionResult getResult() {
		return result;
	}

	/**
	 * Some permission is permanently denied and the settings screen is about to open.
	 */
	public void onNeedSettings(PermissionResult result) {
		// A subclass that overrides this without calling super leaves getResult null, and the
		// settings-return recheck then has no result to read.
		this.result = result;
	}

	public abstract void onResult(int requestCode, PermissionResult result);
}
