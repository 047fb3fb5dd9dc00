/*
 * Checks PermissionManager's request path and the Permission lookup table. HostActivity hands its
 * results to the manager with itself as the RationaleCallback, so a denial comes back through
 * onPermissionsDenied and is recorded as "requestCode:list".
 */
package com.uzmap.pkg.permission2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

	/** Hands its permission results to the manager, as the runtime's activity does. */
	public static class HostActivity extends Activity implements RationaleCallback {
		/**
		 * Each entry is the request code, a colon, and the list's toString.
		 */
		final List<String> denied = new ArrayList<>();

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
		}

		@Override
		public void onPermissionsDenied(int requestCode, List<String> list) {
			denied.add(requestCode + ":" + list);
		}

		/**
		 * Left empty; no test here checks rationale.
		 */
		@Override
		public void onRequestRationale(int requestCode, List<String> list) {
		}
	}

	@Test
	public void deniedPermissionGivesDeniedCallback() {
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		PermissionManager.requestPermissions(new PermissionRequestInfo.Builder(activity, 7, Manifest.permission.CAMERA).build());
		// The request code given to the builder is passed unchanged to the activity's permission
		// request.
		assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);

		activity.onRequestPermissionsResult(7, new String[] {Manifest.permission.CAMERA},
				new int[] {PackageManager.PERMISSION_DENIED});
		// One denial yields exactly one entry holding the code and the single denied permission.
		assertEquals("[7:[" + Manifest.permission.CAMERA + "]]", activity.denied.toString());
	}

	@Test
	public void locationAlwaysAndPhotosKeepTheirOwnEntries() {
		assertEquals("location", Permission.findByPermission(Manifest.permission.ACCESS_FINE_LOCATION).getGroupName());
		assertEquals("storage", Permission.findByPermission(Manifest.permission.READ_EXTERNAL_STORAGE).getGroupName());
		// locationAlways and photos resolve to their own constants instead of the location or
		// storage entries the plain permissions map to.
		assertEquals(Permission.ACCESS_FINE_LOCATION_ALWAYS, Permission.findByGroup("locationAlways"));
		assertEquals(Permission.READ_PHOTOS, Permission.findByGroup("photos"));
	}
}
