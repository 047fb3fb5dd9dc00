/*
 * Static access to a lazily created Handler on the main Looper, shared under a lock. It is used to
 * run, post, delay or cancel Runnables on the UI thread. reset drops the handler, so the next
 * access creates a new one.
 */
package com.uzmap.pkg.util;

import android.os.Handler;
import android.os.Looper;

@SuppressWarnings("All")
public class UiThread {
    private final static Object lock = new Object();

    private static boolean mainThreadOverridden = false;

    private static Handler handler = null;


    private static Handler getHandler() {
        synchronized(lock) {
            if( handler == null ) {
                if (mainThreadOverridden) {
                    throw new RuntimeException("Did not yet override the UI thread");
                } else {
                    handler = new Handler(Looper.getMainLooper());
                }
            }

            return handler;
        }
    }

    public static void runOnUiThread(Runnable r) {
        if (isUiThread()) {
            // Already on the main thread: the Runnable runs synchronously, before this method
            // returns; otherwise it is queued.
            r.run();
        } else {
            getHandler().post(r);
        }
    }

    public static void post(Runnable r) {
        getHandler().post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        getHandler().postDelayed(r, delayMillis);
    }

    public static void cancel(Runnable r) {
        // Removes only pending posts of this same Runnable instance from the current handler.
        getHandler().removeCallbacks(r);
    }

    public static boolean isUiThread() {
        // Compares the main Looper with the calling thread's Looper. A thread without a Looper
        // gets null here, so the result is false.
        if (getHandler().getLooper() == Looper.myLooper()) return true;
        else return false;
    }

    /**
    * Resets the handler on the main thread; it is created again on the next access.
    */
    public static void reset() {
        synchronized(lock) {
            if( handler != null ) {
                // Pending messages with what 0 are removed from the old handler before it is
                // dropped.
                handler.removeMessages(0);
            }

            // just null it out now and reset on the next attempted use
            handler = null;
        }
    }
}
