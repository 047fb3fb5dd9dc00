/*
 * Handles the buttons of the permission rationale dialog for one PermissionRequest. The positive
 * button either requests the permissions again or, when alwaysShowRationale is set, opens app
 * settings with request code 16061. The negative button notifies the ResultListener and, unless
 * alwaysShowRationale is set, reports the permissions to the RationaleCallback. The listener and
 * callback may each be null.
 */
package com.uzmap.pkg.permission2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.uzmap.pkg.permission.host2.AppSettingsIntent;
import com.uzmap.pkg.permission.host2.PermissionHost;
import com.uzmap.pkg.permission.host2.PermissionUtils;

@SuppressWarnings("All")
public class RationaleClickListener implements DialogInterface.OnClickListener {
	private Context context;

	private PermissionRequest request;

	private RationaleCallback callback;

	private ResultListener listener;

	public RationaleClickListener(Context context,
			PermissionRequest request,
			RationaleCallback callback,
			ResultListener listener) {
		this.context = context;
		this.request = request;
		this.callback = callback;
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final int requestCode = request.requestCode;
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (!request.alwaysShowRationale) {
				final String[] permissions = request.permissions;
				if (listener != null) {
					// The listener hears about acceptance before the permission request is sent.
					listener.onAccepted(requestCode);
				}
				// The request needs an Activity host, so any other context throws here.
				if (context instanceof Activity)
					PermissionHost.create((Activity)context)
							.requestPermissions(requestCode, permissions);
				else
					throw new RuntimeException("Host must be an Activity!");
			} else {
				((Activity)context).startActivityForResult(AppSettingsIntent.createIntent(context),
						16061);
			}
		} else {
			if (listener != null) {
				listener.onRejected(requestCode);
			}
			// With alwaysShowRationale set, a rejection reaches only the listener, not the
			// callback.
			if (!request.alwaysShowRationale) {
				notifyResult();
			}
		}
	}

	private void notifyResult() {
		if (callback != null) {
			callback.onRequestRationale(request.requestCode, PermissionUtils.asList(request.permissions));
		}
	}

}
