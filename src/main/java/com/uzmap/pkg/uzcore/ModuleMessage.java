/*
 * Pairs one activity's page manager with an AppConfig built from a widget's FrameConfig.
 * PageRouter makes one per widget level and builds that widget's windows with it.
 */
package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.uzcore.config.AppConfig;
import com.uzmap.pkg.uzcore.config.FrameConfig;

/**
 * A page's link to the widget it shows and to the activity's router: pages read their widget's
 * config from it and send the router what they ask for through it.
 */
public class ModuleMessage {

    private final ActivityPageManager manager;
    private final AppConfig appConfig;

    public ModuleMessage(ActivityPageManager manager, FrameConfig config) {
        this.manager = manager;
        // Built once here, so every page that shares this link shares the same AppConfig.
        this.appConfig = new AppConfig(config);
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public ActivityPageManager getManager() {
        return manager;
    }
}
