/*
 * Turns resource names into ids with Resources.getIdentifier against the app's own package, with
 * one getter per resource type.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package.
 */
public final class UZResourcesIDFinder {

    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context rather than the one passed; init must run before any
        // getter, or find dereferences a null context.
        sContext = context.getApplicationContext();
    }

    private static int find(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }

    public static int getResIdID(String name) {
        return find(name, "id");
    }

    public static int getResLayoutID(String name) {
        return find(name, "layout");
    }

    public static int getResDrawableID(String name) {
        return find(name, "drawable");
    }

    public static int getResStyleID(String name) {
        return find(name, "style");
    }
}
