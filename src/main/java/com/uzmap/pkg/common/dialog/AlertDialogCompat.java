/*
 * Wraps the platform AlertDialog.Builder so that callers get a light device-default alert theme
 * without naming it. Every setter forwards to the wrapped builder and returns this, so calls
 * chain, and create hands back the platform dialog.
 */
package com.uzmap.pkg.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert dialog in the device's default theme.
 */
public final class AlertDialogCompat {

	public static class Builder {
		private final AlertDialog.Builder builder;

		/**
		 * cancelListener may be null.
		 */
		public Builder(Context context, DialogInterface.OnCancelListener cancelListener) {
			// The theme is fixed here once, and the cancel listener is attached at once, so it
			// covers back presses and outside touches whenever the dialog is cancelable.
			builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
			builder.setOnCancelListener(cancelListener);
		}

		public Builder setTitle(CharSequence title) {
			builder.setTitle(title);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			builder.setCancelable(cancelable);
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		/**
		 * Only builds the dialog; the caller still has to show it.
		 */
		public AlertDialog create() {
			return builder.create();
		}
	}
}
