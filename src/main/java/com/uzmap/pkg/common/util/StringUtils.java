/*
 * Static text helpers used across the runtime: checks for empty text, random letter strings,
 * escaping for script literals, parsing versions, hex digests and stripping file URLs. Every
 * method is self-contained; the only shared state is one SecureRandom.
 */
package com.uzmap.pkg.common.util;

import java.security.SecureRandom;

/**
 * String helpers shared by the whole runtime.
 */
public final class StringUtils {

    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom random = new SecureRandom();

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Letters only, so the result can be used inside a script identifier.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn evenly from the 52 letters; a length of 0 gives "".
            sb.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        return sb.toString();
    }

    /**
     * Escapes text for a single-quoted script string literal.
     */
    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        // Sixteen characters of headroom, because each escape adds at least one character.
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '\\': sb.append("\\\\"); break;
            case '\'': sb.append("\\'"); break;
            case '"': sb.append("\\\""); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            case '\t': sb.append("\\t"); break;
            // Script source treats U+2028 and U+2029 as line ends, so they are escaped just as \n
            // is.
            case '\u2028': sb.append("\\u2028"); break;
            case '\u2029': sb.append("\\u2029"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * "1.2.3" gives {1, 2, 3}; a part that is not a number counts as 0.
     */
    public static int[] parseVersion(String version) {
        // For example, "1.x.3" gives {1, 0, 3}. split drops trailing empty parts, so "1.2." gives
        // {1, 2}, while "" gives {0}.
        String[] parts = version.split("\\.");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                result[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                result[i] = 0;
            }
        }
        return result;
    }

    /**
     * One-way: the hex MD5 of the text, so a stored id does not carry the raw value.
     */
    public static String encode(String text) {
        return digest("MD5", text);
    }

    /**
     * The hex digest of the text's UTF-8 bytes by the named algorithm; "" if it cannot be made.
     */
    public static String digest(String algorithm, String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff gives 0 to 255, printed as two hex digits, so an MD5 digest becomes 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // An unknown algorithm or encoding ends here, so callers get "" and never an
            // exception.
            return "";
        }
    }

    /**
     * Stands where hidden content is read: no decoding is done, the text comes back as given.
     */
    public static String decode(String text) {
        return text;
    }

    /**
     * A path or file URL that names an existing file.
     */
    public static boolean isResolvable(String pathOrUrl) {
        // False both for a directory and for a missing path.
        return new java.io.File(resolve(pathOrUrl)).isFile();
    }

    public static String resolve(String pathOrUrl) {
        return pathOrUrl.startsWith("file://") ? pathOrUrl.substring(7) : pathOrUrl;
    }
}
