/*
 * Picks a fallback for an int left unset, marked by a negative value; zero counts as set.
 */
package com.uzmap.pkg.uzcore.external;

public final class NumberUtils {

    /**
     * value, or fallback where value is unset (negative).
     */
    public static int valueOr(int value, int fallback) {
        return value >= 0 ? value : fallback;
    }
}
