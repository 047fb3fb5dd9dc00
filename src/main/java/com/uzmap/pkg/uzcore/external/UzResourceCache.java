/*
 * Resolves images for the runtime from one shared instance: a name is tried first as an app
 * drawable and then as a local image file, local images can be shrunk to fit a box, and the disk
 * image cache can be pruned by age. The class keeps no state of its own besides the instance, so
 * every call loads fresh through UZResourcesIDFinder and UZUtility.
 */
package com.uzmap.pkg.uzcore.external;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;

/**
 * Images the runtime shows: the app's drawables by name, and local image files.
 */
public final class UzResourceCache {

    private static final UzResourceCache sInstance = new UzResourceCache();

    public static UzResourceCache get() {
        return sInstance;
    }

    /**
     * A drawable of the app by resource name, or an image file by path; null if neither.
     */
    public Drawable getDrawable(String name, Context context) {
        int id = UZResourcesIDFinder.getResDrawableID(name);
        // An ID of 0 means no drawable by that name, so the name is then tried as a file path.
        if (id != 0) {
            return context.getResources().getDrawable(id, context.getTheme());
        }
        Bitmap bmp = UZUtility.getLocalImage(name);
        return bmp != null ? new BitmapDrawable(context.getResources(), bmp) : null;
    }

    /**
     * A local image scaled down to about the given size.
     */
    public Bitmap getImage(String path, int width, int height) {
        Bitmap bmp = UZUtility.getLocalImage(path);
        // This only ever shrinks: a missing image, a non-positive limit, or a bitmap that already
        // fits both limits is returned as loaded.
        if (bmp == null || width <= 0 || height <= 0 || (bmp.getWidth() <= width && bmp.getHeight() <= height)) {
            return bmp;
        }
        // One factor for both sides keeps the aspect ratio; e.g. 800x600 into 400x400 gives
        // min(0.5, 0.667) = 0.5, so 400x300.
        float scale = Math.min(width * 1f / bmp.getWidth(), height * 1f / bmp.getHeight());
        return Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * scale), (int) (bmp.getHeight() * scale), true);
    }

    /**
     * Deletes the image files of the disk cache older than cutoffTime.
     */
    public void clearDisk(long cutoffTime) {
        UZCoreUtil.delete(new File(UZUtility.getExternalCacheDir(), "images"), cutoffTime);
    }
}
