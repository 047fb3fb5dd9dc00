/*
 * Base class for the object that runs permission requests. It stores one PermissionResult callback
 * and leaves the request itself and the host Activity to subclasses.
 */
package com.uzmap.pkg.permission;

import android.app.Activity;

public abstract class PermissionHost {
	
	private PermissionResult callback;
	
	public void setCallback(PermissionResult callback) {
		this.callback = callback;
	}
	
	public PermissionResult getCallback() {
		return callback;
	}
	
	public abstract void requestPermissions(int requestCode, PermissionResult callback);
	
	public abstract Activity getActivity();
		
}
