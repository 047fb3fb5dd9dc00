/*
 * Looks up the icon, pull-down arrow and splash drawables by resource name through
 * UZResourcesIDFinder. The arrow and splash loaders load a drawable only when the returned id
 * passes isValidResourceId, and return null otherwise. getDrawable chooses the Context or
 * Resources API by SDK level.
 */
package com.uzmap.pkg.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

@SuppressWarnings("All")
public final class DrawableResources {

    public static int getIconId() {
        return UZResourcesIDFinder.getResDrawableID("uz_icon");
    }

    public static int getArrowId() {
        return UZResourcesIDFinder.getResDrawableID("uz_pull_down_refresh_arrow");
    }

    public static Drawable getArrowDrawable(Context context) {
        final int id = getArrowId();
        if (isValidResourceId(id)) {
            return getDrawable(context, id);
        } else {
            return null;
        }
    }

    public static int getSplashBgId() {
        return UZResourcesIDFinder.getResDrawableID("uz_splash_bg");
    }

    public static Drawable getSplashBackground(Context context) {
        final int id = getSplashBgId();
        if (isValidResourceId(id)) {
            return getDrawable(context, id);
        } else {
            return null;
        }
    }

    public static Drawable getDrawable(final Context context, final int id) {
        // Context.getDrawable exists from API 21; older levels fall back to Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= 21) {
            return context.getDrawable(id);
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    /**
     * @return true if the value is not -1 and both its highest byte and its second byte are non-zero
     */
    public static boolean isValidResourceId(int id) {
        // -1 is rejected on its own, because all of its bytes are non-zero and it would pass the
        // byte tests. Example: 0x7f020001 passes, while 0x00020001 fails on the top byte.
        return id != -1 && (id & 0xff000000) != 0 && (id & 0xff0000) != 0;
    }

}
