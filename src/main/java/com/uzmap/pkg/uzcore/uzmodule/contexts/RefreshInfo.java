/*
 * Reads a pull-to-refresh header's look once, at construction, filling each absent key with a
 * default so the header can be drawn with no options given at all.
 */
package com.uzmap.pkg.uzcore.uzmodule.contexts;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UiStrings;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * A frame's pull-to-refresh header ({visible, bgColor, textColor, textDown, textUp, showTime,
 * loadingImg}); the call's callback hears each refresh.
 */
public class RefreshInfo extends UZModuleContext {

    public boolean visible;
    public String bgColor;
    public String textColor;
    public String textDown;
    public String textUp;
    public boolean showTime;
    public String loadingImg;

    public RefreshInfo(String param, UZWebView webView) {
        super(param, webView);
        parseArguments();
    }

    @Override
    protected void parseArguments() {
        visible = optBoolean("visible", true);
        // The defaults are a fully transparent background, grey text, the runtime's pull and
        // release texts, the time shown, and no loading image.
        bgColor = optString("bgColor", "rgba(0,0,0,0)");
        textColor = optString("textColor", "#888888");
        textDown = optString("textDown", UiStrings.pullToRefreshText);
        textUp = optString("textUp", UiStrings.releaseToRefreshText);
        showTime = optBoolean("showTime", true);
        loadingImg = optString("loadingImg", null);
    }
}
