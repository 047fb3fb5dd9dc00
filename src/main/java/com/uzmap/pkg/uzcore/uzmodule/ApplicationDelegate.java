/*
 * Base class for a module's lifecycle hooks, each offered both with and without the app's AppInfo.
 * Which variant the runtime calls, and in which processes, is up to the caller. supportMulti
 * answers false unless a subclass overrides it.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;

/**
 * A module's hook into the app's life: named in uzmap/module.json as "delegate", created once at
 * start. Every hook does nothing unless overridden.
 */
public abstract class ApplicationDelegate {

    /** Whether the hooks also run in the app's other processes. */
    public boolean supportMulti() {
        return false;
    }

    public void onApplicationCreate(Context context) {
    }

    public void onApplicationCreate(Context context, AppInfo info) {
    }

    public void onActivityResume(Activity activity) {
    }

    public void onActivityResume(Activity activity, AppInfo info) {
    }

    public void onActivityPause(Activity activity) {
    }

    public void onActivityPause(Activity activity, AppInfo info) {
    }

    public void onActivityFinish(Activity activity) {
    }

    public void onActivityFinish(Activity activity, AppInfo info) {
    }
}
