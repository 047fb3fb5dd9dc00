/*
 * Runtime-permission host backed by an Activity. Permission requests and rationale checks go to
 * ActivityCompat with that Activity. The rationale path builds a dialog that cannot be dismissed,
 * and both of its buttons route to one RationaleClickListener. The Activity also serves as the
 * Context, and, if it implements those interfaces, as the RationaleCallback and ResultListener
 * handed to that listener.
 */
package com.uzmap.pkg.permission.host2;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import com.uzmap.pkg.common.dialog.AlertDialogCompat;
import com.uzmap.pkg.permission2.PermissionRequest;
import com.uzmap.pkg.permission2.RationaleCallback;
import com.uzmap.pkg.permission2.RationaleClickListener;
import com.uzmap.pkg.permission2.ResultListener;

class ActivityHost extends PermissionHost<Activity> {

	public ActivityHost(Activity host) {
		super(host);
	}

	@Override
	public Context getContext() {
		return getHost();
	}

	@Override
	public void requestPermissions(int requestCode, String... perms) {
		ActivityCompat.requestPermissions(getHost(), perms, requestCode);
	}

	@Override
	public boolean shouldShowRationale(String perm) {
		return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), perm);
	}

	@Override
	public void showRationaleAndRequest(String content,
										String positiveBtnLabel,
										String canceltext,
										int requestCode,
										boolean alwaysShowRationale,
										String... perms) {
		final Context context = getContext();
		// permission delegate
		RationaleCallback callback = null;
		// Both delegates are optional: when the Activity implements neither interface, null is
		// passed to RationaleClickListener for each of them.
		if (context instanceof RationaleCallback) {
			callback = (RationaleCallback)context;
		}
		ResultListener listener = null;
		if (context instanceof ResultListener) {
			listener = (ResultListener)context;
		}
		// Prepare request parameters.
		PermissionRequest request = new PermissionRequest(
				positiveBtnLabel,
				canceltext,
				content, requestCode, alwaysShowRationale, perms);

		// One listener handles both buttons, so it must tell the positive and negative clicks
		// apart by itself, using the request it was given.
		RationaleClickListener clickListener = new RationaleClickListener(context, request, callback, listener);
		AlertDialogCompat.Builder builder = new AlertDialogCompat.Builder(context, null);
		builder.setTitle(request.title);
		// Not cancelable, so back or outside taps cannot close the dialog without one of the two
		// buttons reaching the listener.
		builder.setCancelable(false);
		builder.setMessage(content);
		builder.setPositiveButton(positiveBtnLabel, clickListener);
		builder.setNegativeButton(canceltext, clickListener);
		builder.create().show();
	}

}
