/*
 * Copies the id, name, version, widget path and security policy out of a FrameConfig once, at
 * construction, into final fields. Modules and delegates then read these without touching the
 * config.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.security.SecurityPolicy;

/**
 * The app as modules and delegates see it.
 */
public class AppInfo {

    public final String appId;
    public final String appName;
    public final String appVersion;
    public final String widgetPath;
    private final SecurityPolicy securityPolicy;

    public AppInfo(FrameConfig config) {
        appId = config.id;
        appName = config.name;
        appVersion = config.version;
        widgetPath = config.widgetPath;
        securityPolicy = config.getSecurityPolicy();
    }

    public SecurityPolicy getSecurityPolicy() {
        return securityPolicy;
    }
}
