/*
 * Exposes open to pages: it packs the url and the title-bar options into an Intent and starts
 * BrowserActivity from the module's context.
 */
package com.uzmap.pkg.uzmodules.browser;

import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.browser.webview.BrowserUtils;

/**
 * The in-app browser module: open({url, headers, titleBar, progress, scaleEnabled}) shows the url
 * in BrowserActivity.
 */
public class UzBrowser extends UZModule {

    public UzBrowser(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_open(UZModuleContext moduleContext) {
        Intent intent = new Intent(context(), BrowserActivity.class);
        intent.putExtra("url", moduleContext.optString("url"));
        // These Intent extras are what BrowserActivity later reads back with applyOptions.
        BrowserUtils.applyTitleBarExtras(intent, moduleContext);
        context().startActivity(intent);
    }
}
