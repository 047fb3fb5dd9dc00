/*
 * Callback through which KitController learns whether the user allowed non-silent widget packages
 * to be fetched.
 */
package com.uzmap.pkg.uzkit.update;

/**
 * The user's answer to whether widget packages may be fetched and installed.
 */
public interface InstallCallback {

    void onResult(boolean allowed);
}
