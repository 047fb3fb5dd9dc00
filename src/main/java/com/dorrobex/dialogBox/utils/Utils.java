/*
 * Supplies optGroup, which the settings use to fill in style groups, and getters that read a
 * setting's map back as a given type.
 */
package com.dorrobex.dialogBox.utils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Typed reads of a setting's map. A missing key gives null, 0 or false.
 */
public class Utils {

    public static Object getObjectValue(HashMap<String, Object> params, String key) {
        return params.get(key);
    }

    public static String getStringValue(HashMap<String, Object> params, String key) {
        Object value = params.get(key);
        // Any value becomes its toString, e.g. the Integer 14 gives "14".
        return value != null ? value.toString() : null;
    }

    public static int getIntValue(HashMap<String, Object> params, String key) {
        Object value = params.get(key);
        // Only Number values count, so a Double 1.9 gives 1 and a String "5" gives 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public static double getDoubleValue(HashMap<String, Object> params, String key) {
        Object value = params.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public static boolean getBooleanValue(HashMap<String, Object> params, String key) {
        Object value = params.get(key);
        // Only a stored Boolean true gives true; the string "true" gives false.
        return value instanceof Boolean && (Boolean) value;
    }

    /**
     * The options group of that name, or an empty one, so its defaults apply.
     */
    public static JSONObject optGroup(JSONObject styles, String name) {
        // A group that is present but is not an object, such as a string, is treated as missing.
        JSONObject group = styles.optJSONObject(name);
        return group != null ? group : new JSONObject();
    }
}
