/*
 * Pairs the view a page wants shown over everything with the WebChromeClient callback that ends
 * it, so both are held and handed on together.
 */
package com.uzmap.pkg.uzcore.external.widget;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * A view a page asks to show over everything (a full-screen video), with the callback that ends
 * it.
 */
public class CustomView {

    public final View view;
    public final WebChromeClient.CustomViewCallback callback;

    public CustomView(View view, WebChromeClient.CustomViewCallback callback) {
        this.view = view;
        this.callback = callback;
    }
}
