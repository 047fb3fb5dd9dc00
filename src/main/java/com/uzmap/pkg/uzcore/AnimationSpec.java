/*
 * Turns a window animation's JSON into numeric type, subType and duration, where a name becomes
 * its index in TYPES or SUB_TYPES; toClosing derives the matching closing animation from it.
 */
package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.uzcore.external.AnimationFactory;

import org.json.JSONObject;

/**
 * A window's open or close animation as a call gives it: {type, subType, duration}. The type is a
 * family of AnimationFactory by number or name, the subType the side it comes from, the duration
 * in ms.
 */
public class AnimationSpec {

    public static final String[] TYPES = { "push", "movein", "fade", "flip", "reveal", "ripple",
            "curl", "un_curl", "suck", "cube" };
    public static final String[] SUB_TYPES = { "from_right", "from_left", "from_top", "from_bottom" };

    /**
     * An index into TYPES when given by name; a number from the JSON is kept as given.
     */
    public int type;
    public int subType;
    public int duration;

    public AnimationSpec(int type, int subType, int duration) {
        this.type = type;
        this.subType = subType;
        this.duration = duration;
    }

    /**
     * The spec of the json; null for type "none". Absent values give a push from the right in
     * the default duration.
     */
    public static AnimationSpec fromJson(JSONObject json) {
        // A null object is handled as an empty one, which gives the defaults.
        if (json == null) {
            json = new JSONObject();
        }
        if ("none".equals(json.optString("type"))) {
            return null;
        }
        // For example {"type":"fade","subType":"from_top"} gives type 2 and subType 2, and a
        // number 3.7 gives 3 through intValue.
        int type = valueOf(json.opt("type"), TYPES);
        int subType = valueOf(json.opt("subType"), SUB_TYPES);
        // A missing duration is passed as -1, and AnimationFactory.resolveDuration decides the
        // duration used for that type.
        int duration = AnimationFactory.resolveDuration(type, json.optInt("duration", -1));
        return new AnimationSpec(type, subType, duration);
    }

    private static int valueOf(Object value, String[] names) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(value)) {
                return i;
            }
        }
        // An unknown name or a missing value falls back to index 0, which is push for type and
        // from_right for subType.
        return 0;
    }

    /**
     * The same animation played back when the window closes.
     */
    public AnimationSpec toClosing() {
        // Only the subType is converted; type and duration carry over unchanged.
        return new AnimationSpec(type, AnimationFactory.toExtendedType(subType), duration);
    }
}
