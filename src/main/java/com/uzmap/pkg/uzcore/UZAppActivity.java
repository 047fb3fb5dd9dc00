/*
 * Base activity of the runtime that also holds a process-wide list of push listeners. Any instance
 * can register or remove listeners, and the static dispatch hands each message to all of them.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.res.Configuration;

import com.uzmap.pkg.uzsocket.api.UPnsListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activity that runs the app's pages.
 */
public abstract class UZAppActivity extends Activity {

    /** The process's push listeners: the push service runs in the app's process. */
    private static final List<UPnsListener> sUPnsListeners = new CopyOnWriteArrayList<UPnsListener>();

    /**
     * The list is static, so a listener stays registered after its activity goes until it is
     * removed; adding a listener twice delivers each message to it twice.
     */
    public void registerUPnsListener(UPnsListener listener) {
        sUPnsListeners.add(listener);
    }

    public void unRegisterUPnsListener(UPnsListener listener) {
        sUPnsListeners.remove(listener);
    }

    /**
     * Gives a push message that the push service received to every registered listener.
     */
    public static void dispatchUPnsMessage(String msg) {
        // The copy-on-write list lets listeners register or unregister during a dispatch without
        // breaking the loop.
        for (UPnsListener listener : sUPnsListeners) {
            listener.onMessage(msg);
        }
    }

    public static boolean inLandscape() {
        // Reads the application context's configuration, so AppRuntime must be set up first.
        Configuration config = AppRuntime.getInstance().getContext().getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
