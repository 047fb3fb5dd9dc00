/*
 * Handles clicks on the permission dialog. The positive button either opens the system settings
 * screen (in settings mode) or tells the listener onAllow and then asks PermissionRequester for
 * the configured permissions. Any other button tells the listener onCancel and, outside settings
 * mode, reports every configured permission as denied to the callback.
 */
package com.uzmap.pkg.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.uzmap.pkg.core.permission.support.PermissionRequester;
import com.uzmap.pkg.permission.host.PermissionUtils;
import com.uzmap.pkg.permission.host.SettingsIntentFactory;

public class PermissionDialogListener implements DialogInterface.OnClickListener {
	
	private PermissionConfig config;
	private Context context;
	private PermissionCallback callback;
	private RationaleListener listener;
	
	public PermissionDialogListener(Context context, PermissionConfig config, 
			PermissionCallback callback, RationaleListener listener) {
		this.context = context;
		this.config = config;
		this.callback = callback;
		this.listener = listener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		int requestCode = config.requestCode;
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// In settings mode the positive button only opens settings and returns. No request is
			// made and the callback is not told.
			if (config.showSettings) {
				((Activity) context).startActivityForResult(
						SettingsIntentFactory.createIntent(context), 0x3EBD);
				return;
			}
			String[] permissions = config.permissions;
			if (listener != null) {
				listener.onAllow(requestCode);
			}
			if (context instanceof Activity) {
				PermissionRequester.create((Activity) context).doRequest(requestCode, permissions);
			} else {
				throw new RuntimeException("Host must be an Activity!");
			}	
		} else {
			if (listener != null) {
				listener.onCancel(requestCode);
			}
			// In settings mode a cancel reaches the listener but not callback.onDenied.
			if (config.showSettings) {
				return;
			}
			notifyDenied();
		}
	}

	private void notifyDenied() {
		if (callback != null) {
			callback.onDenied(config.requestCode, PermissionUtils.asList(config.permissions));
		}
	}

}
