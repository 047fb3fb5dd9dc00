/*
 * Immutable description of one permission request, made only through Builder: the activity is
 * wrapped in a PermissionHost when the builder is made, the title defaults to the rationale text,
 * and both dialog button labels are chosen from PermissionMessages when build() runs.
 */
package com.uzmap.pkg.permission2;

import android.app.Activity;

import com.uzmap.pkg.permission.host2.PermissionHost;

/**
 * A request for PermissionManager.requestPermissions. title is the text of the rationale dialog.
 */
public class PermissionRequestInfo {
	private final PermissionHost<? extends Activity> host;
	private final int requestCode;
	private final String[] permissions;
	private final String title;
	private final String positiveText;
	private final String negativeText;
	private final boolean alwaysShowRationale;

	private PermissionRequestInfo(Builder builder) {
		this.host = builder.host;
		this.requestCode = builder.requestCode;
		// The array is kept just as the Builder received it from its varargs, so the request and
		// the caller's array are the same object.
		this.permissions = builder.permissions;
		this.title = builder.title;
		this.alwaysShowRationale = builder.alwaysShowRationale;
		// With alwaysShowRationale the positive button opens the app settings screen.
		this.positiveText = alwaysShowRationale ? PermissionMessages.getSettingsText() : PermissionMessages.getAllowText();
		// The negative label is the cancel text in both modes; only the positive label depends on
		// alwaysShowRationale.
		this.negativeText = PermissionMessages.getCancelText();
	}

	public PermissionHost<? extends Activity> getHost() {
		return host;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public String[] getPermissions() {
		return permissions;
	}

	public String getTitle() {
		return title;
	}

	public String getPositiveText() {
		return positiveText;
	}

	public String getNegativeText() {
		return negativeText;
	}

	public boolean isAlwaysShowRationale() {
		return alwaysShowRationale;
	}

	public static final class Builder {
		private final PermissionHost<? extends Activity> host;
		private final int requestCode;
		private final String[] permissions;
		/**
		 * Used when title() is never called; passing null to title() replaces it with null.
		 */
		private String title = PermissionMessages.getRationaleText();
		private boolean alwaysShowRationale;

		public Builder(Activity activity, int requestCode, String... permissions) {
			// PermissionHost.create runs here, when the builder is made, not in build().
			this.host = PermissionHost.create(activity);
			this.requestCode = requestCode;
			this.permissions = permissions;
		}

		public Builder title(String title) {
			this.title = title;
			return this;
		}

		/**
		 * False unless set, which gives the allow text on the positive button.
		 */
		public Builder alwaysShowRationale(boolean alwaysShowRationale) {
			this.alwaysShowRationale = alwaysShowRationale;
			return this;
		}

		/**
		 * Each call makes a new instance from the builder's current values, so the builder can be
		 * changed and built again.
		 */
		public PermissionRequestInfo build() {
			return new PermissionRequestInfo(this);
		}
	}
}
