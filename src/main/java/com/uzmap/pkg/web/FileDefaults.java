/*
 * A holder of one shared constant, with no state or behaviour.
 */
package com.uzmap.pkg.web;

public final class FileDefaults {

    /** The type a file name is guessed for when a URL says nothing of it. */
    public static final String defaultMimeType = "text/html";
}
