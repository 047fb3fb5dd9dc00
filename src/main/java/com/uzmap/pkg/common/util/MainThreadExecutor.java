/*
 * Gives runtime code one place to post Runnables to the main thread and to reset UiThread.
 */
package com.uzmap.pkg.common.util;

import com.uzmap.pkg.util.UiThread;

/**
 * Posts work to the main thread through UiThread.
 */
public final class MainThreadExecutor {

    public static void post(Runnable r) {
        UiThread.post(r);
    }

    public static void release() {
        UiThread.reset();
    }
}
