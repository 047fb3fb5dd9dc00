/*
 * Wraps one FrameConfig and hands it back unchanged from getDefault; it holds no other state.
 */
package com.uzmap.pkg.uzcore.config;

/**
 * The widget's config as the pages of a window see it: the default that a page without its own
 * config gets.
 */
public class AppConfig {

    private final FrameConfig config;

    public AppConfig(FrameConfig config) {
        this.config = config;
    }

    public FrameConfig getDefault() {
        return config;
    }
}
