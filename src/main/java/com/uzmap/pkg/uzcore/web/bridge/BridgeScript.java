/*
 * Builds the JavaScript injected into each page: a fixed bridge setup under a randomly named
 * global prefix, then the API script, user script, module script, preload and postload scripts,
 * and finally the ready hook. The static setters must run before the singleton's first
 * buildScript, because the result is cached and later changes are not picked up.
 */
package com.uzmap.pkg.uzcore.web.bridge;

import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzcore.web.UrlParser;

public class BridgeScript {

    public static final String bridgeName;

    private static BridgeScript instance;
    protected static String userScript;
    protected static String initScript;
    protected static String readyScript;
    protected static String preloadScript = "";
    protected static String postloadScript = "";

    static {
        // "X" plus three random characters, fixed once the class loads; JsCallBuilder addresses
        // callbacks through it.
        bridgeName = "X" + StringUtils.randomString(3);

        // Defines $e, which packs call arguments: one function gives a cbId, one value gives an
        // arg, and two give both, e.g. (5, fn) yields {"arg":5,"cbId":1} for the first callback.
        // $build turns a string tagged by its first letter into a value (s string, t true, f
        // false, N null, n number, J JSON). $cb keeps callbacks by ids counting from 1; on calls
        // one and deletes it when del is set, and gc deletes it.
        initScript = "window."
                + bridgeName
                + "$e=function(p){var op={};"
                + "if(p.length===1){if(typeof p[0]==='function'){op.cbId="
                + bridgeName
                + "$cb.id++;"
                + bridgeName
                + "$cb.fn[op.cbId]=p[0];}"
                + "else{op.arg=p[0];}}else if(p.length===2){op.arg=p[0];"
                + "op.cbId="
                + bridgeName
                + "$cb.id++;"
                + bridgeName
                + "$cb.fn[op.cbId]=p[1];}"
                + "return JSON.stringify(op);};"
                + "window."
                + bridgeName
                + "$build=function(m){"
                + "var c=m?m.charAt(0):null;"
                + "if(c=='s'){return m.slice(1);}"
                + "else if(c=='t'){return true;}"
                + "else if(c=='f'){return false;}"
                + "else if(c=='N'){return null;}"
                + "else if(c=='n'){return +m.slice(1);}"
                + "else if(c=='J'){return JSON.parse(m.slice(1));}"
                + "return null;};"
                + "window."
                + bridgeName
                + "$cb={fn:{}, id:1, on:function(cbId,ret,err,del){this.fn[cbId] && this.fn[cbId](ret,err);if(del)delete this.fn[cbId];},gc:function(cbId){delete this.fn[cbId];}};"
                + "window." + bridgeName + "$md={};";

        // Runs last, so the page's apiready sees everything the earlier parts defined.
        readyScript = "if(window.apiready){window.apiready();};" + bridgeName
                + ".ovrri();" + "api.parseTapmode();";
    }

    public static BridgeScript getInstance() {
        if (instance == null) {
            instance = new BridgeScript();
        }
        return instance;
    }

    public static final void setUserScript(String script) {
        userScript = script;
    }

    /**
     * Null or empty data and decode failures leave the previous script in place; the bytes decode
     * with the platform default charset.
     */
    public static final void setPreloadScript(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        try {
            preloadScript = new String(UrlParser.decodePreload(data));
        } catch (Exception e) {
        }
    }

    public static final void setPostloadScript(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        try {
            postloadScript = new String(UrlParser.decodePostload(data));
        } catch (Exception e) {
        }
    }

    private String cachedScript = null;

    public String buildScript() {
        if (cachedScript != null) {
            return cachedScript;
        }

        if (userScript == null) {
            userScript = "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(initScript).append(ApiScript.getScript()).append(userScript)
                .append(ModuleScript.getScript()).append(preloadScript)
                .append(postloadScript).append(readyScript);
        cachedScript = sb.toString();

        return cachedScript;
    }

}
