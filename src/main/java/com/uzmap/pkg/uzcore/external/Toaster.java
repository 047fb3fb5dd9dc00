/*
 * Posts the toast to the UI thread through UiThread, so showMessage may be called from worker
 * threads; it uses the runtime's context and the short duration.
 */
package com.uzmap.pkg.uzcore.external;

import android.widget.Toast;

import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.util.UiThread;

/**
 * Short messages to the user as a toast, from any thread.
 */
public final class Toaster {

    public static void showMessage(final String msg) {
        UiThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppRuntime.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
