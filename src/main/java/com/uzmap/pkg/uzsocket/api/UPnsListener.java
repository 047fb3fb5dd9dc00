/*
 * Callback interface the app implements to receive push message contents.
 */
package com.uzmap.pkg.uzsocket.api;

/**
 * Receives, on the main thread, the content of each push message that the push service gets:
 * a JSON array of the app's messages.
 */
public interface UPnsListener {
    void onMessage(String msg);
}
