package com.uzmap.pkg.uzcore.web.bridge;

/**
 * {@code api.require(name)}: a module object whose every method calls the bridge's E with the
 * module, the method and the JSON of the arguments; the answer is read as BridgeScript's $build
 * reads it.
 */
final class ModuleScript {

    static String getScript() {
        String b = BridgeScript.bridgeName;
        return "api.require=function(n){var m=" + b + "$md[n];if(!m){m=new Proxy({},{get:function(t,f){"
                + "return function(){var r=" + b + ".E(n,f," + b + "$e(arguments));return r?" + b
                + "$build(r):undefined;};}});" + b + "$md[n]=m;}return m;};";
    }
}
