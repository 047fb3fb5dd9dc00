/*
 * Holds the two framework script byte arrays in static fields set by the setters; each call
 * replaces the array set before it.
 */
package com.uzmap.pkg.uzcore.config.framework;

/**
 * The framework script files read from the assets at start, kept for the pages.
 */
public final class FrameworkStore {

    private static byte[] framework;
    private static byte[] tvFramework;

    public static void setFramework(byte[] data) {
        framework = data;
    }

    public static void setTvFramework(byte[] data) {
        tvFramework = data;
    }
}
