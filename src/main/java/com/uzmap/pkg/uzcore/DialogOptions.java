/*
 * Describes a native dialog as either an alert (type 0, with title, text and a modal flag) or a
 * color dialog (type 1, with a parsed color). fromJson builds one from a JSON parameter, and
 * createAlert and createColor give bare instances of each type.
 */
package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.uzcore.uzmodule.jsinterface.ValueParser;

import org.json.JSONObject;

public class DialogOptions {
    public int color;
    public boolean modal;
    public String text;
    public String title;
    public int type;

    public DialogOptions(int type) {
        this.type = type;
    }

    /**
     * True only for type 0; a type-1 color dialog gives false.
     */
    public boolean isAlert() {
        if (type == 0) {
            return true;
        }
        return false;
    }

    /**
     * The "type" key is read as a string and parsed, with 0 passed as the fallback, so an absent
     * type gives an alert. Any type other than 0 or 1 gives null. A null parameter gives a default
     * alert only when whenNull is true, otherwise null.
     */
    public static DialogOptions fromJson(boolean whenNull, JSONObject parameter) {
        if (parameter != null) {
            int type = ValueParser.parseInt(parameter.optString("type"), 0);
            if (type == 0) {
                DialogOptions options = new DialogOptions(type);
                options.title = parameter.optString("title", null);
                options.text = parameter.optString("text", null);
                // A dialog is modal unless the JSON sets "modal" to false.
                options.modal = parameter.optBoolean("modal", true);
                return options;
            }
            if (type == 1) {
                DialogOptions options = new DialogOptions(type);
                // Without a "color" key, "#33B5E5" is parsed.
                options.color = UZCoreUtil.parseColor(parameter.optString("color", "#33B5E5"));
                return options;
            }
            return null;
        } else if (whenNull) {
            return createAlert();
        } else {
            return null;
        }
    }

    public static DialogOptions createAlert() {
        return new DialogOptions(0);
    }

    public static DialogOptions createColor() {
        return new DialogOptions(1);
    }
}
