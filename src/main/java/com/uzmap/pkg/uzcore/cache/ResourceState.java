/*
 * Reports the widget as ready when the asset widget/config.xml reads as at least one byte through
 * AssetsHelper; one shared instance is kept.
 */
package com.uzmap.pkg.uzcore.cache;

import com.uzmap.pkg.uzcore.AppRuntime;

/**
 * Whether the widget's resources are on this device: bundled in the assets or synced.
 */
public class ResourceState {

    private static final ResourceState sInstance = new ResourceState();

    public static ResourceState getInstance() {
        return sInstance;
    }

    public boolean isReady() {
        return AssetsHelper.readBytes(AppRuntime.getInstance().getContext(), "widget/config.xml").length > 0;
    }
}
