/*
 * Static helpers used across the core. Most forward to UZUtility, StringUtils or AppState; the
 * rest use Android services or java.io directly for the keyboard, UI mode, SIM state, file
 * writing, sizes, deletion and package install. None keeps state, and the ones that take no
 * context get it from AppRuntime.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.uzmap.pkg.common.util.Logger;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;

/**
 * Helpers of the core: ids, units, colours, files and the soft keyboard.
 */
public final class UZCoreUtil {

    public static String activityToStr(Activity activity) {
        // The class name plus the identity hash in hex; for example, a hash of 255 gives "@ff"
        // after the name. It stays the same for one instance while that instance lives.
        return activity.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(activity));
    }

    public static int dipToPix(int dip) {
        return UZUtility.dipToPix(dip);
    }

    public static int parseCssPixel(String css) {
        return UZUtility.parseCssPixel(css);
    }

    public static int parseColor(String css) {
        return UZUtility.parseCssColor(css);
    }

    public static String makeRealPath(String url, com.uzmap.pkg.uzkit.data.UZWidgetInfo widget) {
        return UZUtility.makeRealPath(url, widget);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 puts no limit on the hide, so the keyboard goes whether it was shown
            // implicitly or explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getUiMode() {
        Context context = AppRuntime.getInstance().getContext();
        // The mask keeps only the type bits and drops the night-mode bits, so a television in
        // night mode still gives "tv".
        int type = context.getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_TYPE_MASK;
        return type == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION ? "tv" : "normal";
    }

    /**
     * True when the device has a SIM card that is ready for use.
     */
    public static boolean SIMCardReady() {
        Context context = AppRuntime.getInstance().getContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * The hex SHA-1 of the text's UTF-8 bytes.
     */
    public static String toSHA1(String text) {
        return com.uzmap.pkg.common.util.StringUtils.digest("SHA-1", text);
    }

    public static String getUzVersion() {
        return com.uzmap.pkg.uzapp.AppState.getEngineVersion();
    }

    /**
     * Writes text to the file at path, after what is there when append is set.
     */
    public static boolean writeString(String path, String text, boolean append) {
        try {
            File file = new File(path);
            // Creates missing parent folders first; a path with no parent throws inside the try
            // and returns false.
            file.getParentFile().mkdirs();
            java.io.FileOutputStream out = new java.io.FileOutputStream(file, append);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void logd(String msg) {
        Logger.log(msg);
    }

    /**
     * Bytes of a file, or of all files under a folder; 0 for a missing path.
     */
    public static long computeDirOrFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for a folder it cannot read, and such a folder counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += computeDirOrFileSize(child);
            }
        }
        return size;
    }

    public static boolean delete(File file) {
        // A cutoff of Long.MAX_VALUE lets every file qualify, so the whole tree goes.
        return delete(file, Long.MAX_VALUE);
    }

    /**
     * Deletes the files under file last changed before cutoffTime, and the folders left empty.
     */
    public static boolean delete(File file, long cutoffTime) {
        if (file == null || !file.exists()) {
            // A missing path counts as deleted.
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first, so the folder can be removed once they are gone; the
                    // children's results are ignored.
                    delete(child, cutoffTime);
                }
            }
            String[] left = file.list();
            // A folder that still holds a file newer than the cutoff stays, and the result is
            // false.
            return (left == null || left.length == 0) && file.delete();
        }
        // Files changed at or after cutoffTime are kept, and the result is false.
        if (file.lastModified() < cutoffTime) {
            return file.delete();
        }
        return false;
    }

    /**
     * Asks the system to install the app package at path, shared through the app's file provider
     * (authority: the package name + ".fileprovider"; folders in res/xml/download_paths.xml).
     */
    public static void installApp(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity start the installer, and the grant lets
        // the installer read the provider URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
