/*
 * Checks for a class by name through Class.forName, turning any load failure into null or false.
 * isMultiDexAvailable uses this check to detect the support MultiDex class.
 */
package com.uzmap.pkg.util;

@SuppressWarnings("All")
public final class ClassUtils {

    public static Class<?> loadClass(final String canonicalName) {
        try {
            // Class.forName also initializes the class, so its static initializers run on the
            // first successful lookup.
            return Class.forName(canonicalName);
        } catch (Exception e) {
            return null;
        }
    }
    
    public static boolean isClassPresent(String canonicalName) {
        return loadClass(canonicalName) != null;
    }
    
    public static boolean isMultiDexAvailable() {
        return isClassPresent("android.support.multidex.MultiDex");
    }
}
