/*
 * Encodes one return value as a type letter followed by its text: true gives "t", 3 gives "n3",
 * 2.5 gives "n2.5", "abc" gives "sabc", and null gives "N". Any value not otherwise matched falls
 * to the text form.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

/**
 * What a module method gives back to the page at once, in the form BridgeScript's $build reads:
 * 's' text, 'n' number, 't'/'f' boolean, 'J' JSON, 'N' null.
 */
public class ModuleResult {

    private final Object value;

    public ModuleResult(Object value) {
        this.value = value;
    }

    public String quote() {
        if (value == null) {
            return "N";
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "t" : "f";
        }
        if (value instanceof Number) {
            return "n" + value;
        }
        if (value instanceof JSONObject || value instanceof org.json.JSONArray) {
            return "J" + value;
        }
        return "s" + value;
    }
}
