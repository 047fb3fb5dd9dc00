/*
 * Turns a path or URL into a Drawable. loadDrawable decodes a screen-sized bitmap through
 * UzResourceCache and wraps it in a top-aligned TopGravityDrawable. loadResolvedDrawable wraps a
 * resolved path in a PathDrawable. Both return the default PathDrawable for an empty string.
 */
package com.uzmap.pkg.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzcore.DeviceScreen;
import com.uzmap.pkg.uzcore.external.UzResourceCache;
import com.uzmap.pkg.uzcore.external.ViewUtils;

public final class DrawableUtils {

    public static Drawable loadDrawable(String pathOrUrl) {
        if (!StringUtils.isEmpty(pathOrUrl)) {
            final int screenWidth = DeviceScreen.getInstance().screenWidth;
            final int screenHeight = DeviceScreen.getInstance().screenHeight;
            // The image is requested with the screen's width and height as size bounds.
            Bitmap bmp = UzResourceCache.get().getImage(pathOrUrl, screenWidth, screenHeight);
            if (bmp != null) {
                TopGravityDrawable d = new TopGravityDrawable(AppRuntime.getInstance().getContext().getResources(), bmp);
                d.setGravity(Gravity.TOP);

                return d;
            } else if (ViewUtils.sdkInt >= 24) {
                return defaultDrawable();
            } else {
                return null;
            }
        } else {
            return defaultDrawable();
        }
    }

    public static Drawable loadResolvedDrawable(String pathOrUrl) {
        if (!StringUtils.isEmpty(pathOrUrl)) {
            // A non-empty path that StringUtils cannot resolve yields null rather than the default
            // drawable.
            return StringUtils.isResolvable(pathOrUrl) ? new PathDrawable(StringUtils.resolve(pathOrUrl)) : null;
        } else {
            return defaultDrawable();
        }
    }

    public static Drawable defaultDrawable() {
        return PathDrawable.createDefault();
    }

    public interface PathResolver {
        String resolve(String pathOrUrl);
    }

}
