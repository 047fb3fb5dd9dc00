/*
 * Answers pages' platform questions with fixed values: the name is always "android" and the
 * version is the device's Android release string. create ignores its Application, and start and
 * release only set the flag and drop the listener.
 */
package com.uzmap.pkg.uzcore;

import android.app.Application;
import android.os.Build;

/**
 * What the runtime tells pages of the platform it runs on: its name and version.
 */
public class UZPlatformBridge {

    public interface Listener {
    }

    private Listener listener;
    private boolean started;

    private UZPlatformBridge() {
    }

    public static UZPlatformBridge create(Application app) {
        return new UZPlatformBridge();
    }

    public void start() {
        started = true;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getName() {
        return "android";
    }

    public String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public void release() {
        started = false;
        listener = null;
    }
}
