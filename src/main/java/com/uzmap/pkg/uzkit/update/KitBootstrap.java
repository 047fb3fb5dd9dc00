/*
 * Holds a process-wide flag that init sets and nothing resets, which the package reads through
 * isInitialized.
 */
package com.uzmap.pkg.uzkit.update;

/**
 * Prepares the update kit once per process, before any controller is created.
 */
public final class KitBootstrap {

    private static boolean sInitialized;

    public static void init() {
        sInitialized = true;
    }

    static boolean isInitialized() {
        return sInitialized;
    }
}
