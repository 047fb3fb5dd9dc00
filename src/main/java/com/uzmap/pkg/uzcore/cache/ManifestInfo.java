/*
 * Reads the package info and the application info with its meta-data once, in the constructor. It
 * fills in fallbacks so that later reads never meet null: if the package manager does not know the
 * name, a bare PackageInfo with the package name and an empty version is used, together with the
 * context's own application info.
 */
package com.uzmap.pkg.uzcore.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's package and application info with its meta-data.
 */
public class ManifestInfo {

    public PackageInfo packageInfo;
    public ApplicationInfo applicationInfo;

    public ManifestInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = new PackageInfo();
            packageInfo.packageName = context.getPackageName();
            packageInfo.versionName = "";
            applicationInfo = context.getApplicationInfo();
        }
        // Both the lookup and the fallback can leave metaData null when the manifest declares
        // none; an empty Bundle keeps getValue and hasNavigationBar from failing.
        if (applicationInfo.metaData == null) {
            applicationInfo.metaData = new Bundle();
        }
        if (packageInfo.versionName == null) {
            packageInfo.versionName = "";
        }
    }

    public String getValue(String key) {
        Object value = applicationInfo.metaData.get(key);
        // Any meta-data type comes back as text, for example an integer 5 as "5"; an absent key
        // gives null.
        return value != null ? value.toString() : null;
    }

    public boolean hasNavigationBar() {
        // An absent entry, or one that is not a boolean, reads as false.
        return applicationInfo.metaData.getBoolean("uz_navigation_bar", false);
    }

    public boolean isValid() {
        return packageInfo.packageName != null;
    }
}
