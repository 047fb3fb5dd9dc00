/*
 * Collects named values in insertion order and turns them into a JSONObject or a JSON string. It
 * drops entries JSON cannot hold: null names in the typed put methods, and NaN or infinite
 * numbers. Setters return this for chaining.
 */
package com.uzmap.pkg.uzcore.external;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class JsonParams {

    @SuppressWarnings("rawtypes")
    public static JSONObject fromMap(Map map) {
        return new JSONObject(map);
    }

    /**
     * Returns {"arg": inner}, using an empty object when inner is null; any exception returns null
     * instead.
     */
    public static JSONObject wrapArg(JSONObject inner) {
        try {
            if (inner == null) {
                inner = new JSONObject();
            }
            JSONObject outer = new JSONObject();
            outer.put("arg", inner);
            return outer;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * LinkedHashMap keeps first-insertion order, so toString writes keys in the order they were
     * put. Putting an existing key again keeps its original position.
     */
    private final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

    public JsonParams() {
    }

    private boolean isFiniteNumber(double value) {
        return !(Double.isInfinite(value) || Double.isNaN(value));
    }

    /**
     * NaN or infinite values are skipped silently, so any earlier value stored under the name
     * stays.
     */
    public JsonParams put(String name, double value) {
        if (name == null || !isFiniteNumber(value)) {
            return this;
        }
        params.put(name, value);
        return this;
    }

    public JsonParams put(String name, int value) {
        if (name == null) {
            return this;
        }
        params.put(name, value);
        return this;
    }

    public JsonParams put(String name, long value) {
        if (name == null) {
            return this;
        }
        params.put(name, value);
        return this;
    }

    /**
     * Stores value's map itself rather than a copy, so later puts on value also appear in this
     * object's output.
     */
    public JsonParams putObject(String name, JsonParams value) {
        if (name == null || value == null) {
            return this;
        }
        return putValue(name, value.params);
    }

    /**
     * A null value removes the name. A non-finite Number is ignored, e.g. putValue("x",
     * Double.NaN) leaves an existing x unchanged.
     */
    public JsonParams putValue(String name, Object value) {
        if (value == null) {
            params.remove(name);
        } else if (!(value instanceof Number && !isFiniteNumber(((Number) value).doubleValue()))) {
            params.put(name, value);
        }
        return this;
    }

    public JsonParams put(String name, boolean value) {
        if (name == null) {
            return this;
        }
        params.put(name, value);
        return this;
    }

    public JSONObject toJSONObject() {
        return fromMap(params);
    }

    /**
     * Each value goes through JSONObject.wrap so that nested maps and collections serialize; a
     * JSONException returns null.
     */
    @Override
    public String toString() {
        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            Set<Map.Entry<String, Object>> entrySet = params.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                stringer.key(entry.getKey()).value(JSONObject.wrap(entry.getValue()));
            }
            stringer.endObject();
            return stringer.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
