/*
 * Clears AppState's cached meta-data so that the next getter loads it again.
 */
package com.uzmap.pkg.uzapp;

/**
 * Runs first in each start of the runtime: the build settings are read again.
 */
public final class AppBootstrap {

    public static void prepare() {
        AppState.reset();
    }
}
