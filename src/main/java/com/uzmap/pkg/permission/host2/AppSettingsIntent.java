/*
 * Builds the intent that opens the system settings details screen of the running app, addressing
 * it by a package-scheme uri made from the context's package name.
 */
package com.uzmap.pkg.permission.host2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Intent for this app's details screen in the system settings, where the user grants permissions.
 */
public final class AppSettingsIntent {

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		return intent;
	}
}
