/*
 * Static checks on the IP and port text a user types into the debug connect dialog, so that only
 * well-formed values are saved.
 */
package com.uzmap.pkg.devtools;

/**
 * Checks what the debug connect dialog is given.
 */
public final class InputValidator {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Four dot-separated numbers from 0 to 255.
     */
    public static boolean isValidIp(String ip) {
        if (isEmpty(ip)) {
            return false;
        }
        // The -1 limit keeps trailing empty parts, so "1.2.3.4." gives five parts and fails.
        String[] parts = ip.trim().split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            // Only one to three digits are allowed, so signs, spaces and empty parts fail. "256"
            // fails on value, while "01" passes.
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidPort(String port) {
        // Five digits at most, so parseInt cannot overflow. "0" and "65536" fail the range check
        // that follows.
        if (isEmpty(port) || !port.trim().matches("\\d{1,5}")) {
            return false;
        }
        int value = Integer.parseInt(port.trim());
        return value > 0 && value <= 65535;
    }
}
