/*
 * Callbacks that WifiDebugger posts on the main thread as the debug connection changes and as the
 * tool sends a project.
 */
package com.uzmap.pkg.base.devtools;

/**
 * Told of the debug connection: status 1 connected, else failed; a project's sync; messages.
 */
public interface WifiDebugListener {

    void onStatusChanged(int status);

    void onSyncStart(String uids, int length);

    void onSyncProgress(String uid, int index, int length);

    void onSyncComplete(String zipPath);

    void onDebugMessage(String info);
}
