/*
 * Carries a module call's arguments and web view plus a fixed flag that tells the handler which of
 * its two directions to take.
 */
package com.uzmap.pkg.uzcore.uzmodule.contexts;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * A call that opens (type true) or closes (type false) something.
 */
public class BaseContext extends UZModuleContext {

    public final boolean type;

    public BaseContext(String param, UZWebView webView, boolean type) {
        super(param, webView);
        this.type = type;
    }
}
