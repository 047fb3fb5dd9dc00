package com.uzmap.pkg.uzcore.uzmodule.jsinterface;

/**
 * Reads the values page script passes as text.
 */
public final class ValueParser {

    /**
     * The integer the text holds ("2", "2.0"), else the default.
     */
    public static int parseInt(String value, int defaultValue) {
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
