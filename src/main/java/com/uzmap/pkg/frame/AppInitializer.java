/*
 * Runs DeepEngineSetup.initEngine only while AppUtils reports the deep engine enabled; once it has
 * run, the static flag skips later calls.
 */
package com.uzmap.pkg.frame;

import android.content.Context;

import com.uzmap.pkg.base.util.AppUtils;

public class AppInitializer {

    private static boolean initialized = false;

    public static void initOnce(Context context) {
        if (AppUtils.isDeepEngineEnabled() && initialized == false) {
            DeepEngineSetup.initEngine(context);
            initialized = true;
        }
    }
}
