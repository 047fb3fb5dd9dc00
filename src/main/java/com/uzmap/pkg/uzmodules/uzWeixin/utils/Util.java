/*
 * Gives the WeChat entry points the app id without relying on the launcher having started the
 * runtime.
 */
package com.uzmap.pkg.uzmodules.uzWeixin.utils;

import android.app.Application;
import android.content.Context;

import com.uzmap.pkg.uzcore.AppRuntime;

/**
 * Helpers of the WeChat entry points.
 */
public class Util {

    /** The name of the app's WeChat id in the widget's res/key.xml. */
    public static final String KEY_APP_ID = "wxAppId";

    /**
     * The app's WeChat id, from the widget's res/key.xml. WeChat or the system may start the
     * entry points before the launcher has run, so the runtime is brought up as the launcher does
     * (a no-op once it is up).
     */
    public static String getAppId(Context context) {
        AppRuntime runtime = AppRuntime.createInstance(true);
        // The application context is used, so the runtime is not tied to the calling activity.
        runtime.init((Application) context.getApplicationContext());
        return runtime.getKeyXmlConfig().getValue(KEY_APP_ID);
    }
}
