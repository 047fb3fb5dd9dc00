/*
 * Abstract WebView ValueCallback for Strings; subclasses implement onReceiveValue.
 */
package com.uzmap.pkg.uzcore;

import android.webkit.ValueCallback;

public abstract class StringCallback implements ValueCallback<String> {



}
