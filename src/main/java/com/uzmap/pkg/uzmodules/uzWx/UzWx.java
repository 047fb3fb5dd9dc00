/*
 * Holds, in one static field, the page call that mini-program launches are reported to; the last
 * page to set it receives them all.
 */
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * The WeChat mini-program module: holds the page call that hears a mini program opening the app
 * (read by WXEntryActivity).
 */
public class UzWx extends UZModule {

    /** Answered with {"app_params": ...} each time a mini program opens the app; null: nobody listens. */
    public static UZModuleContext miniToApp;

    public UzWx(UZWebView webView) {
        super(webView);
    }
}
