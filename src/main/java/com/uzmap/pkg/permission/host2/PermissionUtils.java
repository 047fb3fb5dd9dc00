/*
 * Helpers that turn the parallel result arrays of a permission request into a PermissionResult,
 * and that convert between lists and arrays of strings.
 */
package com.uzmap.pkg.permission.host2;

import android.content.pm.PackageManager;

import com.uzmap.pkg.permission2.Permission;
import com.uzmap.pkg.permission2.PermissionResult;

import java.util.Arrays;
import java.util.List;

public final class PermissionUtils {

	public static final PermissionResult buildResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionResult result = new PermissionResult();
		// The two arrays are read by the same index, so grantResults must be at least as long as
		// permissions.
		for (int i = 0; i < permissions.length; i++) {
			final String permission = permissions[i];
			final String label = Permission.groupNameOf(permission);
			if (label == null) {
				// A permission without a group name is dropped, so it appears in neither toJson
				// nor getDeniedPermissions.
				continue; // no group name known for this permission
			}

			final boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;

			result.addEntry(permission, granted, label);
		}
		result.requestCode = requestCode;
		return result;
	}

	public final static <T> List<T> asList(T... e) {
		// The list is fixed-size and backed by the given array, so add or remove throws
		// UnsupportedOperationException.
		return Arrays.asList(e);
	}

	public final static String[] toArray(List<String> list) {
		if (list == null) {
			// A null list gives the shared zero-length array.
			return EMPTY_ARRAY;
		} else {
			String[] storage = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				storage[i] = list.get(i);
			}
			return storage;
		}
	}

	static final String[] EMPTY_ARRAY = new String[0];

}
