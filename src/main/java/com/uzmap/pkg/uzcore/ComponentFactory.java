/*
 * Builds page views and the wrappers that host them. createModule picks the JsEngine or the
 * DefaultWebView implementation and names the view with the tag. createWidget wraps a view in a
 * swipe or standard wrapper and links the two both ways, so each can reach the other.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

import com.uzmap.pkg.frame.JsEngine;
import com.uzmap.pkg.uzcore.window.FrameWrapper;
import com.uzmap.pkg.uzcore.window.PageContext;
import com.uzmap.pkg.uzcore.web.DefaultWebView;

public class ComponentFactory {

    /**
     * The JsEngine path also sets the page context's level to 0. The DefaultWebView path leaves
     * the level untouched.
     */
    public static PageWebView createModule(Context c, PageContext pageContext, int mode, String tag, boolean useJsEngine) {
        PageWebView wv;

        if (useJsEngine) {
            wv = new JsEngine(mode, c, pageContext);
            pageContext.setLevel(0);
        } else {
            wv = new DefaultWebView(mode, c, pageContext);
        }

        wv.setName(tag);

        return wv;
    }

    public static FrameWrapper createWidget(Context c, PageWebView webView, String tag) {
        // Only the exact tag "api-swipe" gets the swipe wrapper; any other tag, null included,
        // gets the standard one.
        FrameWrapper wrapper = "api-swipe".equals(tag) ? new SwipeFrameWrapper(c) : new StandardFrameWrapper(c);
        wrapper.attach(webView, tag);
        webView.setWrapper(wrapper);
        return wrapper;
    }

}
