package com.uzmap.pkg.uzcore.web;

import android.webkit.MimeTypeMap;

/**
 * Reads the parts of page URLs that the resource interception needs.
 */
public final class UrlParser {

    /**
     * The extension of the URL's path, lower case, without query or fragment; "" if none.
     */
    public static String getExtension(String url) {
        String clean = url;
        int cut = clean.indexOf('?');
        if (cut >= 0) {
            clean = clean.substring(0, cut);
        }
        cut = clean.indexOf('#');
        if (cut >= 0) {
            clean = clean.substring(0, cut);
        }
        return MimeTypeMap.getFileExtensionFromUrl(clean).toLowerCase();
    }

    /**
     * Page sources (html, js, css) are kept in memory; other files are read each time.
     */
    public static boolean isCacheable(String ext) {
        return "html".equals(ext) || "htm".equals(ext) || "js".equals(ext) || "css".equals(ext);
    }

    /**
     * Stands where hidden script is read: nothing is decoded.
     */
    public static byte[] decodePreload(byte[] data) {
        return new byte[0];
    }

    public static byte[] decodePostload(byte[] data) {
        return new byte[0];
    }
}
