/*
 * Parses a drawer layout call. The inherited parsing reads the main page first, then the leftPane
 * and rightPane objects each become their own DrawerPageSpec bound to the same calling web view.
 */
package com.uzmap.pkg.uzcore.uzmodule.contexts;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;

/**
 * A drawer layout to open: its main page (a window's arguments) with leftPane and rightPane,
 * each a page's arguments, either absent.
 */
public class DrawerModuleContext extends DrawerPageSpec {

    public DrawerPageSpec leftSpec;
    public DrawerPageSpec rightSpec;
    /** What the opener hands the container besides the pages; a page's call hands nothing. */
    public Object extra;

    public DrawerModuleContext(String param, UZWebView webView) {
        super(param, webView);
    }

    @Override
    protected void parseArguments() {
        // This runs from inside DrawerPageSpec's constructor, so leftSpec and rightSpec have no
        // initializers: an initializer would run afterwards and reset them to null.
        super.parseArguments();
        JSONObject left = optJSONObject("leftPane");
        JSONObject right = optJSONObject("rightPane");
        leftSpec = left != null ? new DrawerPageSpec(left, mWebView) : null;
        rightSpec = right != null ? new DrawerPageSpec(right, mWebView) : null;
    }
}
