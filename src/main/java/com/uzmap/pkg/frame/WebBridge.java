/*
 * Interface that JsEngine forwards engine API, module and console calls to; JsEngine holds one
 * instance, set by addScriptObject.
 */
package com.uzmap.pkg.frame;

import android.webkit.ConsoleMessage;

public interface WebBridge
{
    String A(int type);

    String G(int type, String parmsString);

    String require(String moduleName);

    String E(String moduleName, String method, String parmsString);

    String ES(String moduleName, String attrName);

    void onConsoleMessage(ConsoleMessage consoleMessage);
}
