/*
 * Holds one window or drawer pane's arguments as public fields, which parseArguments fills from
 * either the call's param string or a JSON object nested in another call. Callers can then change
 * flags through the style and visibility setters and attach a widget and origin. When a widget is
 * set, buildConfig merges it with the app default into a FrameConfig for the page.
 */
package com.uzmap.pkg.uzcore.uzmodule.contexts;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.config.AppConfig;
import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import org.json.JSONObject;

/**
 * A window or drawer pane to open: {name, url, pageParam, animation, bounces, bgColor, slidBackEnabled,
 * reload}, plus the widget and origin it belongs to when that is not the app's own.
 */
public class DrawerPageSpec extends UZModuleContext {

    public String name;
    public String url;
    public String data;
    public JSONObject pageParam;
    public JSONObject animation;
    public String bgColor;
    /**
     * parseArguments never reads these fields, so they keep these starting values until a caller
     * changes them, as setVisible and the style methods do.
     */
    public boolean animated = true;
    public boolean standalone;
    public boolean overlay;
    public boolean bounces = true;
    public boolean slidBackEnabled = true;
    public boolean reload;
    public boolean visible = true;
    public int leftEdge;
    public int rightEdge;

    private UZWidgetInfo widget;
    private int origin;
    private String originName, originUrl;

    /**
     * Builds a spec with no arguments and no web view. Nothing is parsed, so every field keeps its
     * initial value.
     */
    public DrawerPageSpec() {
        super(null, null);
    }

    public DrawerPageSpec(String param, UZWebView webView) {
        super(param, webView);
        parseArguments();
    }

    /**
     * A page given inside another call's arguments (a drawer pane).
     */
    public DrawerPageSpec(JSONObject args, UZWebView webView) {
        super(null, webView);
        // Set before parsing because the superclass got no param string to read arguments from.
        mArgs = args;
        parseArguments();
    }

    @Override
    protected void parseArguments() {
        name = optString("name", null);
        url = optString("url", null);
        data = optString("data", null);
        pageParam = optJSONObject("pageParam");
        animation = optJSONObject("animation");
        bgColor = optString("bgColor", null);
        bounces = optBoolean("bounces", true);
        slidBackEnabled = optBoolean("slidBackEnabled", true);
        reload = optBoolean("reload", false);
        leftEdge = optInt("leftEdge", 0);
        rightEdge = optInt("rightEdge", 0);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** A start ad: over everything, no scrolling effects, no swipe back. */
    public void applyAdStyle() {
        bounces = false;
        slidBackEnabled = false;
    }

    /** An auth page: no scrolling effects. */
    public void applyAuthStyle() {
        bounces = false;
    }

    public void setWidget(UZWidgetInfo widget) {
        this.widget = widget;
    }

    public void setOrigin(int origin, String originName, String originUrl) {
        this.origin = origin;
        this.originName = originName;
        this.originUrl = originUrl;
    }

    /**
     * buildConfig reads widget's fields, so it needs this to be true.
     */
    public boolean hasCustomConfig() {
        return widget != null;
    }

    /**
     * The app's config as this page's widget and origin see it.
     */
    public FrameConfig buildConfig(AppConfig config) {
        // The widget's identity (id, name, version, path) comes from widget and every shared
        // setting from the app default. The default's access and preferences entries are added
        // into the new config's own collections rather than replacing them.
        FrameConfig base = config.getDefault();
        FrameConfig custom = new FrameConfig();
        custom.id = widget.id;
        custom.appId = base.appId;
        custom.name = widget.name;
        custom.version = widget.version;
        custom.widgetPath = widget.widgetPath;
        custom.entryUrl = base.entryUrl;
        custom.debug = base.debug;
        custom.access.addAll(base.access);
        custom.preferences.putAll(base.preferences);
        custom.hScrollBarEnabled = base.hScrollBarEnabled;
        custom.vScrollBarEnabled = base.vScrollBarEnabled;
        custom.bounces = base.bounces;
        custom.refreshHeaderName = base.refreshHeaderName;
        // Origin values stay zero and null when setOrigin was never called.
        custom.setOrigin(origin, originName, originUrl);
        return custom;
    }
}
