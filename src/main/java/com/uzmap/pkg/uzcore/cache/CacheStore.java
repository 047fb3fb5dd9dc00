/*
 * Builds the paths of the app's storage folders under the files and cache directories captured by
 * init, and getInstance returns null until init has run. Most getters create the folder before
 * returning its path, so callers may write into it at once. getUpdatePath, getCacheSize and
 * clearCache create nothing. indexOfKnownPath and findOffset help map a path or a scheme URL back
 * to these roots.
 */
package com.uzmap.pkg.uzcore.cache;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZCoreUtil;

import java.io.File;

/**
 * The app's storage roots on this device: the fs, box, cache and store folders that page URLs
 * name by scheme, the folder of projects synced for debugging, and the folder of updated widgets.
 * Each root ends with '/'.
 */
public class CacheStore {

    /**
     * Set by init; each later init replaces it with roots read from the new context.
     */
    private static CacheStore sInstance;

    private final String filesRoot;
    private final String cacheRoot;

    private CacheStore(Context context) {
        filesRoot = context.getFilesDir().getAbsolutePath() + "/";
        cacheRoot = context.getCacheDir().getAbsolutePath() + "/";
    }

    public static void init(Context context) {
        sInstance = new CacheStore(context);
    }

    public static CacheStore getInstance() {
        return sInstance;
    }

    /**
     * The result of mkdirs is ignored, so the path comes back even when the folder could not be
     * made.
     */
    private static String ensure(String path) {
        new File(path).mkdirs();
        return path;
    }

    public String getFsPath(String id) {
        return ensure(filesRoot + "fs/" + id + "/");
    }

    public String getBoxPath() {
        return ensure(filesRoot + "box/");
    }

    public String getCachePath(String id) {
        return ensure(cacheRoot + "widget/" + id + "/");
    }

    /**
     * Bytes in the cache folder of that widget id.
     */
    public long getCacheSize(String id) {
        // Measured on the folder path without the trailing slash; a missing folder is passed on as
        // is.
        return UZCoreUtil.computeDirOrFileSize(new File(cacheRoot + "widget/" + id));
    }

    /**
     * Empties the cache folder of that widget id.
     */
    public void clearCache(String id) {
        // Removes the widget's cache folder; the next getCachePath call creates it again.
        UZCoreUtil.delete(new File(cacheRoot + "widget/" + id));
    }

    public String getStorePath() {
        return ensure(filesRoot + "store/");
    }

    /**
     * Where a project synced for debugging, or loaded by id in loader mode, lives.
     */
    public String getAppPath(String id) {
        return ensure(filesRoot + "apps/" + id + "/");
    }

    /**
     * Where an updated widget is put; the next start reads the widget from here.
     */
    public String getUpdatePath(String id) {
        // Not created here, unlike the other roots, so its existence can signal that an update is
        // present.
        return filesRoot + "update/" + id + "/";
    }

    /**
     * Any entry in the update folder counts; a missing folder lists null and counts as no update.
     */
    public boolean hasUpdate(boolean mainProcess) {
        File updates = new File(filesRoot + "update/");
        String[] ids = updates.list();
        return ids != null && ids.length > 0;
    }

    private String[] knownRoots() {
        // Order fixes the indexes: 0 is the files root and 1 is the cache root.
        return new String[] { filesRoot, cacheRoot };
    }

    /**
     * Index of the known root that path lies under, or -1.
     */
    public int indexOfKnownPath(String path) {
        // The first matching root wins; for example a path under the cache directory gives 1, and
        // a relative path gives -1.
        String[] roots = knownRoots();
        for (int i = 0; i < roots.length; i++) {
            if (path.startsWith(roots[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Offset of the path part of a scheme URL (after "://"), or -1.
     */
    public int findOffset(String uri) {
        int pos = uri.indexOf("://");
        return pos < 0 ? -1 : pos + 3;
    }
}
