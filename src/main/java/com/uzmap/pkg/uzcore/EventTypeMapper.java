/*
 * Maps runtime event names to their index in NAMES and back; index 0 holds null, so 0 can stand
 * for a page's own event.
 */
package com.uzmap.pkg.uzcore;

/**
 * The runtime's own page events by name and number; other names are the page's own events (0).
 */
public final class EventTypeMapper {

    public static final String[] NAMES = { null, "keyback", "keymenu", "viewappear", "viewdisappear",
            "pause", "resume", "online", "offline", "batterylow", "batterystatus", "shake",
            "appintent", "noticeclicked", "smartupdatefinish", "scrolltobottom", "longpress",
            "swipeleft", "swiperight", "tap", "safeareachanged", "launchviewclicked" };

    public static int getType(String name) {
        // Starts at 1 to skip the null entry; a null or unknown name gives 0, and for example
        // "resume" gives 6.
        for (int i = 1; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    public static String getName(int type) {
        // Types out of range, 0 and negatives included, give null.
        return type > 0 && type < NAMES.length ? NAMES[type] : null;
    }
}
