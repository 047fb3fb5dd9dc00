package com.uzmap.pkg.uzcore.web.bridge;

import com.uzmap.pkg.uzcore.uzmodule.jsinterface.ActionNames;

/**
 * The page's {@code api} object: one function per built-in action, each calling the bridge's G
 * with its id and the JSON that BridgeScript's $e builds from the arguments (options, callback).
 */
final class ApiScript {

    private static final int MAX_ACTION_ID = 128;
    private static String script;

    static String getScript() {
        if (script == null) {
            String b = BridgeScript.bridgeName;
            StringBuilder sb = new StringBuilder("window.api=window.api||{};api.parseTapmode=function(){};");
            sb.append("api.$g=function(id,args){return ").append(b).append("$build(").append(b)
                    .append(".G(id,").append(b).append("$e(args)));};");
            for (int id = 1; id <= MAX_ACTION_ID; id++) {
                String name = ActionNames.getActionName(id);
                if (!"unknown".equals(name)) {
                    sb.append("api.").append(name).append("=function(){return api.$g(").append(id)
                            .append(",arguments);};");
                }
            }
            script = sb.toString();
        }
        return script;
    }
}
