/*
 * Static getters over the application's meta-data Bundle: meta() loads it lazily on first use and
 * caches it, reset() drops the cache, and each getter reads one key with its own fallback. The
 * debuggable check reads the installed app's flags, not the meta-data.
 */
package com.uzmap.pkg.uzapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.uzmap.pkg.uzcore.AppRuntime;

/**
 * The app's build settings, read once per start from the manifest's application meta-data
 * (uz_app_id, uz_app_version, uz_build_mode, uz_loader, uz_loader_id, uz_offline, uz_tv,
 * uz_debug_state). Missing keys take the defaults of a normal, non-loader build.
 */
public final class AppState {

    public static final String ENGINE_VERSION = "1.0.0";

    /**
     * Null until the first successful read and again after reset; a failed read leaves it null, so
     * a later call tries again.
     */
    private static Bundle meta;

    static void reset() {
        meta = null;
    }

    private static Bundle meta() {
        if (meta == null) {
            Bundle values = null;
            try {
                Context context = AppRuntime.getInstance().getContext();
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                values = info.metaData;
            } catch (Exception e) {
                // not started yet: defaults for now, read again next time
                return new Bundle();
            }
            // An app with no meta-data is cached as an empty Bundle, so it is not queried again
            // until reset.
            meta = values != null ? values : new Bundle();
        }
        return meta;
    }

    public static String getAppId() {
        return meta().getString("uz_app_id", "");
    }

    public static String getAppVersion() {
        return meta().getString("uz_app_version", "1.0.0");
    }

    public static String getEngineVersion() {
        return ENGINE_VERSION;
    }

    public static String getBuildMode() {
        return meta().getString("uz_build_mode", "normal");
    }

    public static String getBuildType() {
        // Always the same value as getBuildMode; with no uz_build_mode key both give "normal".
        return getBuildMode();
    }

    public static boolean isLoader() {
        return meta().getBoolean("uz_loader", false);
    }

    public static String getLoaderId() {
        return meta().getString("uz_loader_id", "");
    }

    public static boolean isOfflineEnabled() {
        return meta().getBoolean("uz_offline", false);
    }

    public static boolean isTvMode() {
        return meta().getBoolean("uz_tv", false);
    }

    /**
     * The Wi-Fi debug state: on in loader builds and where uz_debug_state is set.
     */
    public static boolean isActive() {
        // A loader build returns true whatever uz_debug_state says.
        return isLoader() || meta().getBoolean("uz_debug_state", false);
    }

    public static boolean isDebuggable() {
        try {
            Context context = AppRuntime.getInstance().getContext();
            // Tests the FLAG_DEBUGGABLE bit of the installed app; any failure in getting the
            // context reports false.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean skipsSpecialMode() {
        // True for every mode except "special", the default "normal" included.
        return !"special".equals(getBuildMode());
    }
}
