/*
 * Listener of a request's outcome; implementers must supply the denial and rationale methods,
 * while onGranted has an empty default and can be left out.
 */
package com.uzmap.pkg.permission2;

import java.util.List;

/**
 * Receives the outcome of a request: PermissionManager.onRequestPermissionsResult reports the
 * granted and denied permissions, and RationaleClickListener reports a rejected rationale dialog.
 */
public interface RationaleCallback {

	/**
	 * Nothing to do by default; receivers that act on grants override it.
	 */
	default void onGranted(int requestCode, List<String> list) {
	}

	void onPermissionsDenied(int requestCode, List<String> list);

	/**
	 * The list holds the permissions of the request whose rationale was rejected or must be shown.
	 */
	void onRequestRationale(int requestCode, List<String> list);
}
