/*
 * Holds the parsed config as public fields, together with the origin that opened it. fromUrl
 * builds one for a page served from a URL, with only that page's folder as access. The access list
 * drives both allowsUrl, which matches by prefix, and the SecurityPolicy built on request.
 * getWidget and toAppInfo derive fresh objects from the same fields each time they are called.
 */
package com.uzmap.pkg.uzcore.config;

import com.uzmap.pkg.uzcore.security.SecurityPolicy;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One app-level config: a widget's config.xml as parsed, with where its files are.
 */
public class FrameConfig {

    public String id;
    public String appId;
    public String name;
    public String version;
    /** The start page, resolved against widgetPath. */
    public String entryUrl;
    /** The widget's folder as a URL, ending with '/'. */
    public String widgetPath;
    public boolean debug;
    public boolean useFramework;
    public boolean updatable;
    public boolean startupFlag;
    public boolean specialMode;
    /** The pages' defaults from config.xml's preferences: scroll bars, pull bounce, refresh header. */
    public boolean hScrollBarEnabled = true;
    public boolean vScrollBarEnabled = true;
    public boolean bounces = true;
    public String refreshHeaderName;
    /** Who opened this widget: 0 the app itself, 1 another widget, 2 a debug session. */
    public int origin;
    private String originName;
    private String originUrl;

    /** The access origins of config.xml. */
    public final List<String> access = new ArrayList<String>();
    /** The preferences of config.xml, by name. */
    public final java.util.Map<String, String> preferences = new java.util.HashMap<String, String>();

    /**
     * A config for a page served from a URL (a debug session), with no access rule beyond its own
     * host.
     */
    public static FrameConfig fromUrl(String url, String name) {
        FrameConfig config = new FrameConfig();
        config.id = name;
        config.appId = name;
        config.name = name;
        config.entryUrl = url;
        int slash = url.lastIndexOf('/');
        config.widgetPath = slash >= 0 ? url.substring(0, slash + 1) : url;
        // Marks a debug session, following the origin codes on the field.
        config.origin = 2;
        // The page's own folder is the only access origin, so allowsUrl accepts only URLs under
        // it.
        config.access.add(config.widgetPath);
        return config;
    }

    public void setOrigin(int origin, String originName, String originUrl) {
        this.origin = origin;
        this.originName = originName;
        this.originUrl = originUrl;
    }

    public String getOriginName() {
        return originName;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public UZWidgetInfo getWidget() {
        // A new object each call, so changes to it do not reach this config.
        UZWidgetInfo info = new UZWidgetInfo(id, widgetPath);
        info.name = name;
        info.version = version;
        return info;
    }

    public SecurityPolicy getSecurityPolicy() {
        // A new policy on each call, built over the access list as it stands then.
        return new SecurityPolicy(access);
    }

    /**
     * Whether a link outside the web (another app's scheme) may be opened: "*" allows all, else
     * an access origin must be its prefix.
     */
    public boolean allowsUrl(String url) {
        // Example: with access ["tel:"], "tel:123" is allowed and "sms:1" is not; an empty access
        // list allows nothing.
        for (String origin : access) {
            if ("*".equals(origin) || url.startsWith(origin)) {
                return true;
            }
        }
        return false;
    }

    public AppInfo toAppInfo() {
        return new AppInfo(this);
    }
}
