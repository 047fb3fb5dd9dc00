/*
 * Looks up the MediaStore data column of a content URI through the running app's content resolver
 * and returns its first row.
 */
package com.uzmap.pkg.common.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.uzmap.pkg.uzcore.AppRuntime;

/**
 * The file path behind a content URI, or null when the provider names none.
 */
public final class ContentPathResolver {

    public static String resolve(Uri uri) {
        Cursor cursor = null;
        try {
            // The query uses the context held by AppRuntime, which must already be set up.
            cursor = AppRuntime.getInstance().getContext().getContentResolver().query(uri,
                    new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // A query that throws, for example on an unknown or unreadable URI, gives null, as an
            // empty result does.
            return null;
        } finally {
            // The cursor is closed on every path, including the early returns.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
