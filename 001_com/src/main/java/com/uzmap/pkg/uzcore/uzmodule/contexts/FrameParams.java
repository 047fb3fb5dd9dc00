package com.uzmap.pkg.uzcore.uzmodule.contexts;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * A frame to open in a window: {name, url, data, rect {x, y, w, h, marginLeft, marginTop,
 * marginRight, marginBottom}, bounces, bgColor, vScrollBarEnabled, hScrollBarEnabled,
 * reload, progress {type, title, text, modal, color}, customRefreshHeader}.
 */
public class FrameParams extends UZModuleContext {

    public String name;
    public String url;
    public String data;
    public JSONObject rect;
    public JSONObject progress;
    public boolean bounces;
    public String bgColor;
    public boolean reload;
    public String refreshHeaderName;

    public FrameParams(String param, UZWebView webView) {
        super(param, webView);
        parseArguments();
    }

    @Override
    protected void parseArguments() {
        name = optString("name", null);
        url = optString("url", null);
        data = optString("data", null);
        rect = optJSONObject("rect");
        progress = optJSONObject("progress");
        bounces = optBoolean("bounces", true);
        bgColor = optString("bgColor", null);
        reload = optBoolean("reload", false);
        refreshHeaderName = optString("customRefreshHeader", null);
    }

    public boolean isVScrollBarEnabled(boolean defaultValue) {
        return optBoolean("vScrollBarEnabled", defaultValue);
    }

    public boolean isHScrollBarEnabled(boolean defaultValue) {
        return optBoolean("hScrollBarEnabled", defaultValue);
    }
}
