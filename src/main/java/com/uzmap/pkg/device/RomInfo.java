/*
 * Tells vendor systems apart from android.os.Build fields, for code that must work around a
 * vendor's behaviour.
 */
package com.uzmap.pkg.device;

import android.os.Build;

/**
 * Which vendor system the device runs, from its build fingerprint.
 */
public final class RomInfo {

    public static boolean isMiui() {
        // Compares the manufacturer without regard to case, so "Xiaomi" and "XIAOMI" both match.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFlyme() {
        // Flyme is found by searching the lowercased display build string.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /**
     * The MIUI major version from the build's incremental name ("V12.5..." gives 12), else 0.
     */
    public static int getMiuiVersion() {
        String inc = Build.VERSION.INCREMENTAL;
        if (inc == null || !inc.startsWith("V")) {
            return 0;
        }
        try {
            return Integer.parseInt(inc.substring(1).split("\\.")[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
