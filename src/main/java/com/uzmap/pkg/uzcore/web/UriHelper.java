/*
 * Converts web URIs between the file scheme and the content base, with both prefixes chosen once
 * at class load from the SDK level. toFileUri reverses toContentUri and returns its input
 * untouched while RuntimeFlags is disabled.
 */
package com.uzmap.pkg.uzcore.web;

import android.net.Uri;

import com.uzmap.pkg.uzcore.DeviceScreen;
import com.uzmap.pkg.uzcore.RuntimeFlags;
import com.uzmap.pkg.uzcore.cache.CacheStore;
import com.uzmap.pkg.uzcore.external.ViewUtils;

public class UriHelper {
    private static final String contentBase;
    private static final String fileScheme;

    static {
        // From SDK 11 on both are bare scheme names; below it they are full prefixes, and the
        // content one includes the package authority.
        contentBase = ViewUtils.sdkInt >= 11 ? "contents"
                : "content://" + DeviceScreen.getInstance().getPackageName()
                        + ".ups/" ;
        fileScheme = ViewUtils.sdkInt >= 11 ? "file"
                : "file://";
    }

    public static final String getContentBase() {
        return contentBase ;
    }

    public static final String fromUri(Uri uri) {
        return toFileUri(uri.toString());
    }

    public static final String toContentUri(String fileUri) {
        return fileUri.replaceFirst("^" + fileScheme, getContentBase());
    }

    public static final String getFileScheme() {
        return fileScheme;
    }

    /**
     * Maps a content URI back to the file scheme.
     */
    public static final String toFileUri(String contentUri) {
        if(!RuntimeFlags.isEnabled()) {
            return contentUri;
        }
        String newUri = contentUri;
        if (ViewUtils.sdkInt > 10) {
            // A positive offset from CacheStore keeps only the text from that offset, rebuilt
            // under the content base with "://" before the final swap.
            int offset = CacheStore.getInstance().findOffset(contentUri);
            if (offset > 0) {
                newUri = getContentBase() + "://"
                        + contentUri.substring(offset);
            }
        }

        return newUri.replaceFirst("^" + getContentBase(), fileScheme);
    }
}
