/*
 * Turns a frame call's arguments into public fields once, at construction, whether they arrive as
 * a param string or as one entry of a frame group's array. Some keys are also rewrapped as
 * single-entry option objects for the web view. The scroll-bar flags stay in the arguments and are
 * read on demand with the caller's default. hasBackground guards getBackground, which turns
 * bgColor into a colour or a widget image.
 */
package com.uzmap.pkg.uzcore.uzmodule.contexts;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONObject;

/**
 * A frame to open in a window: {name, url, data, rect {x, y, w, h, marginLeft, marginTop,
 * marginRight, marginBottom}, bounces, bgColor, vScrollBarEnabled, hScrollBarEnabled,
 * reload, progress {type, title, text, modal, color}, customRefreshHeader}; a frame of a group
 * also {pageParam, allowEdit, scaleEnabled, overScrollMode: "always" | "scrolls" | "never"}.
 * bgColor is a colour or an image path of the widget.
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
    /**
     * Options for the page's web view, each {name: value} from the call: the page's parameters,
     * how it caches (a frame that reloads does not load from the cache) and how it shows.
     */
    public JSONObject pageParam;
    public JSONObject cacheOption;
    public JSONObject displayOption;
    public int overScrollMode;
    public boolean scaleEnabled;

    public FrameParams(String param, UZWebView webView) {
        super(param, webView);
        parseArguments();
    }

    /**
     * A frame given inside another call's arguments (a frame of a group).
     */
    public FrameParams(JSONObject args, UZWebView webView) {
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
        rect = optJSONObject("rect");
        progress = optJSONObject("progress");
        bounces = optBoolean("bounces", true);
        bgColor = optString("bgColor", null);
        reload = optBoolean("reload", false);
        refreshHeaderName = optString("customRefreshHeader", null);
        // Each option wraps the call's value under its own key. A call with {reload: true} gives
        // reload true and cacheOption {reload: true}; with no reload key, cacheOption is null.
        pageParam = option("pageParam");
        cacheOption = option("reload");
        displayOption = option("allowEdit");
        // Missing or unrecognised names fall to OVER_SCROLL_NEVER; only "always" and "scrolls"
        // select the other modes.
        String overScroll = optString("overScrollMode", "never");
        overScrollMode = "always".equals(overScroll) ? View.OVER_SCROLL_ALWAYS
                : "scrolls".equals(overScroll) ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER;
        scaleEnabled = optBoolean("scaleEnabled", false);
    }

    /**
     * {name: value} of the call, or null when the call has no such value.
     */
    private JSONObject option(String name) {
        // A key the call does not set counts as no option at all, so the caller gets null instead
        // of an empty object.
        if (isNull(name)) {
            return null;
        }
        JSONObject option = new JSONObject();
        try {
            option.put(name, opt(name));
        } catch (Exception e) {
            // a value read from JSON always goes back in
        }
        return option;
    }

    /**
     * Check this before calling getBackground, which calls startsWith on bgColor and so needs it
     * non-null.
     */
    public boolean hasBackground() {
        return !StringUtils.isEmpty(bgColor);
    }

    /**
     * The background: a colour, or the image at that path of config's widget (null when it
     * cannot be read).
     */
    public Drawable getBackground(FrameConfig config) {
        // A value starting with # or rgb is taken as a colour. Anything else, such as
        // "img/bg.png", is resolved against config's widget folder and read as a bitmap.
        if (bgColor.startsWith("#") || bgColor.startsWith("rgb")) {
            return new ColorDrawable(UZCoreUtil.parseColor(bgColor));
        }
        Bitmap image = UZUtility.getLocalImage(UZUtility.makeRealPath(bgColor, config.getWidget()));
        return image != null ? new BitmapDrawable(getContext().getResources(), image) : null;
    }

    /**
     * Read from the arguments on every call; the caller's default, such as a config value, applies
     * when the key is absent.
     */
    public boolean isVScrollBarEnabled(boolean defaultValue) {
        return optBoolean("vScrollBarEnabled", defaultValue);
    }

    public boolean isHScrollBarEnabled(boolean defaultValue) {
        return optBoolean("hScrollBarEnabled", defaultValue);
    }
}
