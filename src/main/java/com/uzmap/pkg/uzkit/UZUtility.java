package com.uzmap.pkg.uzkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzcore.DeviceScreen;
import com.uzmap.pkg.uzcore.UrlUtils;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Helpers that modules use: units, css values, paths and local files.
 */
public final class UZUtility {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    public static int dipToPix(int dip) {
        DeviceScreen screen = DeviceScreen.getInstance();
        float density = screen != null && screen.density > 0 ? screen.density
                : AppRuntime.getInstance().getContext().getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * "12", "12px" and "12dp" are all dips; an empty or bad value gives 0.
     */
    public static int parseCssPixel(String css) {
        if (StringUtils.isEmpty(css)) {
            return 0;
        }
        String value = css.trim().toLowerCase().replace("px", "").replace("dp", "");
        try {
            return dipToPix((int) Float.parseFloat(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Css colours: #rgb, #rrggbb, #aarrggbb, rgb(r,g,b), rgba(r,g,b,a) and the names Android
     * knows. An empty or bad value is transparent.
     */
    public static int parseCssColor(String css) {
        if (StringUtils.isEmpty(css)) {
            return Color.TRANSPARENT;
        }
        String value = css.trim().toLowerCase();
        try {
            if (value.startsWith("#") && value.length() == 4) {
                char r = value.charAt(1), g = value.charAt(2), b = value.charAt(3);
                value = new StringBuilder("#").append(r).append(r).append(g).append(g).append(b).append(b).toString();
            }
            if (value.startsWith("rgb")) {
                String[] parts = value.substring(value.indexOf('(') + 1, value.indexOf(')')).split(",");
                int alpha = parts.length > 3 ? (int) (Float.parseFloat(parts[3].trim()) * 255) : 255;
                return Color.argb(alpha, Integer.parseInt(parts[0].trim()),
                        Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
            }
            return Color.parseColor(value);
        } catch (Exception e) {
            return Color.TRANSPARENT;
        }
    }

    public static String makeRealPath(String url, UZWidgetInfo widget) {
        return UrlUtils.resolveUrl(url, widget);
    }

    public static Bitmap getLocalImage(String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = guessInputStream(path);
            return in != null ? BitmapFactory.decodeStream(in) : null;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens an asset URL from the assets and anything else as a file path.
     */
    public static InputStream guessInputStream(String path) throws java.io.IOException {
        if (path.startsWith(ASSET_PREFIX)) {
            return AppRuntime.getInstance().getContext().getAssets().open(path.substring(ASSET_PREFIX.length()));
        }
        return new FileInputStream(StringUtils.resolve(path));
    }

    public static boolean assetFileExists(String path) {
        try {
            InputStream in = guessInputStream(path);
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getExternalCacheDir() {
        Context context = AppRuntime.getInstance().getContext();
        java.io.File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static String getExternaDownloadDir() {
        Context context = AppRuntime.getInstance().getContext();
        java.io.File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new java.io.File(context.getFilesDir(), "Download");
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public static String getDefaultUseragent() {
        return System.getProperty("http.agent", "Android");
    }
}
