/*
 * Static entry point for checking and requesting runtime permissions. A lazily created singleton
 * holds at most one PermissionCallback. requestPermissions(int, String[], callback) stores it;
 * onRequestPermissionsResult either reports to it or, when a denied permission is permanently
 * denied, opens the app settings screen; onActivityResult re-checks each entry on return and
 * clears it. With no stored callback, RationaleCallback receivers get the granted and denied
 * lists, and OnPermissionsGranted methods run when nothing was denied. Requests that are already
 * granted skip the system dialog and are reported through requestFallback.
 */
package com.uzmap.pkg.permission2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.uzmap.pkg.permission.host2.AppSettingsIntent;
import com.uzmap.pkg.permission.host2.PermissionHost;
import com.uzmap.pkg.permission.host2.PermissionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

	/**
	 * Kept static so the callback outlives the request and is still there when the result arrives
	 * later.
	 */
	private static PermissionManager instance = null;

	private PermissionManager() {
	}

	private static PermissionManager getInstance() {
		// Locking on the class keeps two threads from each creating an instance.
		synchronized (PermissionManager.class) {
			if (instance == null) {
				instance = new PermissionManager();
			}
		}
		return instance;
	}

	/**
	 * Only one request can be pending; a later requestPermissions call with a callback replaces
	 * the earlier one.
	 */
	private PermissionCallback callback;

	/**
	 * Whether some of the permissions are denied for good; a true result makes
	 * onRequestPermissionsResult send the user to the settings screen.
	 */
	public static boolean anyPermanentlyDenied(Activity activity,
			List<String> permissions) {
		// The host type is chosen by API level in PermissionHost.create.
		return PermissionHost.create(activity).anyPermanentlyDenied(permissions);
	}

	public static void requestPermissions(Activity activity, String message, int requestCode, List<String> permissions) {
		// Null and empty lists are rejected here, because toArray would turn null into an empty
		// array.
		if (permissions == null || permissions.size() < 1) {
			throw new IllegalArgumentException("Can't check permissions for none perms");
		}
		// This overload always shows the rationale dialog before asking, with message passed as
		// the title.
		requestPermissions(new PermissionRequestInfo.Builder(activity, requestCode, PermissionUtils.toArray(permissions))
				.title(message)
				.alwaysShowRationale(true).build());
	}

	public static PermissionResult checkPermissions(Context context, String... permissions) {
		if (context == null) {
			throw new IllegalArgumentException("Can't check permissions for null context");
		}
		if (permissions == null || permissions.length < 1) {
			throw new IllegalArgumentException("Can't check permissions for none perms");
		}
		// Runtime checks apply only when the app targets API 23 or higher and the device also runs
		// API 23 or higher; otherwise every known permission is reported as granted.
		boolean checkRuntime = context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

		PermissionResult result = new PermissionResult();
		for (String groupName : permissions) {
			// Arguments are group names; unknown groups are skipped, so the result may have fewer
			// entries than arguments.
			Permission perm = Permission.findByGroup(groupName);
			if (perm == null) {
				continue;
			}
			String permissionName = perm.getPermission();
			if (checkRuntime) {
				boolean granted = ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
				result.addEntry(permissionName, granted, groupName);
			} else {
				result.addEntry(permissionName, true, groupName);
			}
		}
		return result;
	}

	public static String getRationaleMessage(List<String> permissions) {
		return getRationaleMessage(PermissionUtils.toArray(permissions));
	}

	public static String getRationaleMessage(String... permissions) {
		return PermissionMessages.getDeniedMessage(permissions);
	}

	public static String toPermission(String group) {
		Permission perm = Permission.findByGroup(group);
		if (perm != null) {
			return perm.getPermission();
		}
		// Null for an unknown group.
		return null;
	}

	public void setCallback(PermissionCallback callback) {
		this.callback = callback;
	}

	public static boolean hasPermissions(Context context, String... permissions) {
		if (context == null) {
			throw new IllegalArgumentException("Can't check permissions for null context");
		}
		if (permissions == null || permissions.length < 1) {
			throw new IllegalArgumentException("Can't check permissions for none perms");
		}

		// Same two API conditions as checkPermissions; when either fails this returns true without
		// checking. Here the arguments are platform permission strings, not group names.
		if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String perm : permissions) {
				if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	public static void requestPermissions(PermissionRequestInfo permInfo) {
		// When everything is already granted, no prompt is shown and the host object itself
		// receives the simulated result.
		if (hasPermissions(permInfo.getHost().getContext(), permInfo.getPermissions())) {
			requestFallback(permInfo.getHost().getHost(), permInfo.getRequestCode(), permInfo.getPermissions());
		} else {
			permInfo.getHost().requestIfNeeded(permInfo.getTitle(),
					permInfo.getPositiveText(),
					permInfo.getNegativeText(),
					permInfo.getRequestCode(),
					permInfo.isAlwaysShowRationale(),
					permInfo.getPermissions());
		}
	}

	// Called when the user comes back from the app settings screen
	public static void onActivityResult(int requestCode, Intent data) {
		// Without a stored callback there is nothing to update or report.
		PermissionCallback callback = getInstance().callback;
		if (callback == null) {
			return;
		}

		PermissionResult result = callback.getResult();
		Activity activity = callback.getActivity();

		boolean allGranted = true;
		for (PermissionResult.PermissionEntry entry : result.getEntries()) {
			// Re-checked with the system because the user may have changed the permission on the
			// settings screen.
			boolean granted = hasPermissions(activity, entry.permission);
			entry.granted = granted;
			if (!granted) {
				allGranted = false;
			}
		}
		// The cancelled flag is cleared only if every entry is now granted; otherwise it keeps the
		// value set before settings was opened.
		if (allGranted) {
			result.setCancelled(false);
		}
		callback.onResult(result.requestCode, result);
		// Cleared so a later result is not delivered to this callback.
		getInstance().setCallback(null);
	}

	public static void requestPermissions(int requestCode, String[] permissions,
			PermissionCallback callback) {
		getInstance().setCallback(callback);
		// The callback is stored before this check, so the fallback's call to
		// onRequestPermissionsResult finds it and takes the callback branch.
		if (hasPermissions(callback.getActivity(), permissions)) {
			requestFallback(callback, requestCode, permissions);
		} else {
			PermissionHost.create(callback.getActivity()).requestIfNeeded(requestCode, permissions);
		}
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults, Object... receivers) {
		PermissionCallback callback = getInstance().callback;

		// Receiver branch, taken when no callback is stored, for example after the fallback in
		// requestPermissions(PermissionRequestInfo).
		if (callback == null) {
			List<String> granted = new ArrayList<String>();
			List<String> denied = new ArrayList<String>();
			for (int i = 0; i < permissions.length; i++) {
				String perm = permissions[i];
				// grantResults must run parallel to permissions and be at least as long.
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					granted.add(perm);
				} else {
					denied.add(perm);
				}
			}

			for (Object object : receivers) {
                if (object instanceof RationaleCallback) {
                    if (!granted.isEmpty()) {
                        ((RationaleCallback) object).onGranted(requestCode, granted);
                    }

                    if (!denied.isEmpty()) {
                        ((RationaleCallback) object).onPermissionsDenied(requestCode, denied);
                    }
                }
            }

			// Annotated methods run only if at least one permission was granted and none was
			// denied: two granted and one denied runs none. Receivers that are not
			// RationaleCallback are scanned as well.
			for (Object object : receivers) {
                if (!granted.isEmpty() && denied.isEmpty()) {
                    runAnnotatedMethods(object, requestCode);
                }
            }
		} else {
			// Only permissions with a known group key get entries, so unknown ones are never
			// counted as denied.
			PermissionResult result = PermissionUtils.buildResult(requestCode, permissions, grantResults);
			Activity activity = callback.getActivity();
			// Only denied permissions are checked; an empty denied list gives false.
			boolean cancel = anyPermanentlyDenied(activity, result.getDeniedPermissions());
			
			// Permanently denied: send the user to the app settings screen
			if(cancel){
				result.setCancelled(cancel);
				callback.onNeedSettings(result);
				// The callback stays stored, so onActivityResult can re-check the entries when the
				// settings screen returns.
				activity.startActivityForResult(AppSettingsIntent.createIntent(activity), 16061);
				return;
			}
			callback.onResult(requestCode, result);
			getInstance().setCallback(null);
		}
	}

	// AndroidAnnotations generates subclasses named with a trailing underscore
	private static boolean isAndroidAnnotationsView(Object managedHost) {
		// The name suffix is checked first, so the reflective lookup only happens for class names
		// ending in an underscore.
		String name = managedHost.getClass().getSimpleName();
		if (name.endsWith("_")) {
			Class<?> droidClz = null;
			try {
				// If the library is not on the classpath, the object is simply treated as not
				// matching.
				droidClz = Class.forName("org.androidannotations.api.view.HasViews");
				return droidClz.isInstance(managedHost);
			} catch (ClassNotFoundException e) {
				return false;
			}
		}
		return false;
	}

	private static void runAnnotatedMethods(Object object, int requestCode) {
		Class<?> clazz = object.getClass();
		if (isAndroidAnnotationsView(object)) {
			// Starts the scan from the superclass instead of the generated subclass.
			clazz = clazz.getSuperclass();
		}

		// Walks every superclass up to Object, so annotated methods declared in superclasses run
		// too.
		while (clazz != null) {
			for (Method method : clazz.getDeclaredMethods()) {
				OnPermissionsGranted anno = method.getAnnotation(OnPermissionsGranted.class);
				if (anno != null && anno.requestCode() == requestCode) {
					Class<?>[] parameterTypes = method.getParameterTypes();
					// Only the parameter count is checked; any parameter makes the call throw
					// instead of invoking.
					if (parameterTypes.length > 0) {
						throw new RuntimeException("Cannot execute method " + method.getName() + " because it is non-void method and/or has input parameters.");
					}

					try {
						// Lets private annotated methods be invoked.
						if (!method.isAccessible()) {
							method.setAccessible(true);
						}
						method.invoke(object);
					} catch (IllegalAccessException e) {
						// Failures are logged rather than rethrown, so the remaining annotated
						// methods still run.
						Log.e("ldx", "runDefaultMethod:IllegalAccessException", e);
					} catch (InvocationTargetException e) {
						Log.e("ldx", "runDefaultMethod:InvocationTargetException", e);
					}
				}
			}
			clazz = clazz.getSuperclass();
		}
	}

	// Everything is already granted: report all permissions as granted
	private static void requestFallback(Object object, int requestCode, String[] permissions) {
		// Builds a result that looks like one from the system, with every entry
		// PERMISSION_GRANTED, so both paths report in the same way.
		int[] grantResults = new int[permissions.length];
		for (int i = 0; i < permissions.length; i++) {
			grantResults[i] = PackageManager.PERMISSION_GRANTED;
		}
		onRequestPermissionsResult(requestCode, permissions, grantResults, object);
	}
}
