/*
 * Reads the event name once, when the context is built; name is null when the call gives none.
 */
package com.uzmap.pkg.uzcore.uzmodule.contexts;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * A page's listener for an event by name ({"name": ...}); each event answers it again.
 */
public class ModulePageEvent extends UZModuleContext {

    public final String name;

    public ModulePageEvent(String param, UZWebView webView) {
        super(param, webView);
        name = optString("name", null);
    }
}
