/*
 * Fixed answers for the runtime's start-up checks, so code that branches on them always takes the
 * same path.
 */
package com.uzmap.pkg.uzcore;

/**
 * Start-up switches of the runtime. Neither is on in this build: pages load from file URLs and
 * the framework asset is not used.
 */
public final class RuntimeFlags {

    public static boolean getStartupFlag() {
        return false;
    }

    public static boolean isEnabled() {
        return false;
    }
}
