/*
 * Holds one permission request's dialog texts, request code, rationale flag and permissions in
 * final fields set once by the constructor.
 */
package com.uzmap.pkg.permission2;

public class PermissionRequest {

	public final String title;
	final String positiveText;
	final String negativeText;
	final String message;

	final int requestCode;
	final boolean alwaysShowRationale;

	/**
	 * Stored as the array that was passed in; the constructor makes no copy.
	 */
	final String[] permissions;

	public PermissionRequest(String positiveText, String negativeText, String message,
			int requestCode, boolean alwaysShowRationale, String[] permissions) {
		this.positiveText = positiveText;
		this.negativeText = negativeText;
		this.message = message;

		this.requestCode = requestCode;
		this.alwaysShowRationale = alwaysShowRationale;

		// The title is not a constructor argument: it comes from getApplyText, in the locale
		// current at construction time.
		this.title = PermissionMessages.getApplyText();
		this.permissions = permissions;
	}

}
