/*
 * Abstract hooks the host app implements to describe itself to the update kit; KitController takes
 * one at creation and sends getAppVersion with every update check.
 */
package com.uzmap.pkg.uzkit.update;

/**
 * What the update kit asks of the app it runs in.
 */
public abstract class KitEnvironment {

    public abstract String getAppId();

    public abstract String getAppVersion();

    public abstract String getEngineVersion();

    public abstract String getBuildMode();

    public abstract String getLoaderId();

    public abstract boolean isLoader();

    public abstract boolean isAppReady();

    public abstract boolean isOfflineMode();

    public abstract boolean isSdkMode();
}
