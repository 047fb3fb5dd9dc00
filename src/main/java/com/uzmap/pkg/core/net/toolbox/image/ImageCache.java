/*
 * The contract for caching images, through BitmapCache: decoded bitmaps in memory keyed by URL,
 * plus lookups of disk entries.
 */
package com.uzmap.pkg.core.net.toolbox.image;

import android.graphics.Bitmap;

import com.uzmap.pkg.net.http.BitmapCache;

/**
 * An image cache: bitmaps in memory by URL, and the entry of an image stored on disk.
 */
public interface ImageCache {

    Bitmap getBitmap(String url);

    void cacheBitmap(String url, Bitmap bitmap);

    /**
     * Returns the disk entry's details rather than a bitmap.
     */
    BitmapCache.CacheEntry getEntry(String url);

    /**
     * Empties the cache; timeout is the cache's own (BitmapCache rescans its disk when positive).
     */
    void trim(long timeout);
}
