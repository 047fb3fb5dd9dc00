/*
 * Maps between file extensions and MIME types, mostly through Android's MimeTypeMap, with a few
 * fixed overrides and fallbacks. It also marks js, css and html as web extensions.
 */
package com.uzmap.pkg.uzcore;

import android.webkit.MimeTypeMap;

import com.uzmap.pkg.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class MimeUtils {
    /**
     * The entries are lowercase and are matched exactly, so callers should pass the lowercased
     * result of getExtension.
     */
    static final List<String> webExtensions = new ArrayList<>();

    static {
        webExtensions.add("js");
        webExtensions.add("css");
        webExtensions.add("html");
    }

    /**
     * "3ga" and "js" are answered before the platform map is asked, so they always give these
     * fixed types. The extension must not be null, because equals is called on it.
     */
    public static String getMimeType(String extension) {
        String result;
        if (extension.equals("3ga")) {
            result = "audio/3gpp";
        } else if (extension.equals("js")) {
            result = "text/javascript";
        } else {
            result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return result;
    }

    /**
     * Both an empty MIME type and one the platform map does not know give the placeholder
     * extension "file".
     */
    public static String getExtensionFromMime(String mime) {
        String ext;
        if (StringUtils.isEmpty(mime)) {
            ext = "file";
        } else {
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            if (ext == null) {
                return "file";
            }
            return ext;
        }
        return ext;
    }

    public static String getExtension(String fileUrl) {
        // A URL with no recognizable extension gives an empty string, which isWebExtension reports
        // as false.
        return MimeTypeMap.getFileExtensionFromUrl(fileUrl).toLowerCase();
    }

    public static boolean isWebExtension(String ext) {
        if (webExtensions.contains(ext)) {
            return true;
        }
        return false;
    }
}
