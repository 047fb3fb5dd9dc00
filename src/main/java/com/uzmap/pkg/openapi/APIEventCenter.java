/*
 * Keeps the application context in a static field when init is called at start.
 */
package com.uzmap.pkg.openapi;

import android.content.Context;

/**
 * The app-wide event center that modules post to; it is bound to the application at start.
 */
public final class APIEventCenter {

    private static Context sContext;

    public static void init(Context context) {
        // The application context is taken, so the static field does not hold an activity.
        sContext = context.getApplicationContext();
    }
}
