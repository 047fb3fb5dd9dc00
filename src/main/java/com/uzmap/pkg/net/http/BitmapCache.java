/*
 * Two-tier image cache: an in-memory LRU of decoded bitmaps weighed in bytes, plus an inner LRU
 * index of files in a "disk" folder under the cache dir, keyed by the hex hash of the URL.
 * getInstance keeps one static instance and replaces it when a different cache dir is asked for,
 * emptying the old one first. The disk index is filled by a background scan; while that scan runs,
 * lookups read the file straight from disk instead of the index. trim empties both tiers and, for
 * a positive timeout, starts a new scan.
 */
package com.uzmap.pkg.net.http;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.core.net.toolbox.image.ImageCache;

import java.io.File;

public class BitmapCache extends LruCache<String, BitmapCache.CacheEntry> implements ImageCache {

    /**
     * Holds either an in-memory bitmap (type 0) or paths to a cached file and optional thumbnail
     * (type 1); the same class is stored in both LRU tiers.
     */
    public static class CacheEntry {

        /** 0：内存里的Bitmap 1：磁盘里的File */
        public int type;
        public String url, local, localthumbnail;
        public Bitmap bitmap;
        public long lastModified;

        public CacheEntry() {
            this(0);
        }

        public CacheEntry(int type) {
            this.type = type;
        }


        @Override
        public String toString() {
            if (type == 0) { //BITMAP
                return new StringBuilder(String.valueOf(url)).append("@").append(bitmap).toString();
            } else { //LOCAL
                if (null != local) {
                    return new File(local).getName();
                }
            }
            // Reached only for a file entry whose local path is null.
            return super.toString();
        }

        /**
         * Copies from this entry into the given one, not the reverse; the Bitmap reference is
         * shared, not duplicated.
         */
        public void copy(CacheEntry entry) {
            entry.type = type;
            entry.url = url;
            entry.local = local;
            entry.localthumbnail = localthumbnail;
            entry.bitmap = bitmap;
            entry.lastModified = lastModified;
        }

        public boolean hasThumbnail() {
            return !StringUtils.isEmpty(localthumbnail);
        }


        /**
         * File entries and bitmap entries without a bitmap weigh 1, so the disk index effectively
         * counts entries; a bitmap weighs rowBytes times height, e.g. 400 row bytes and 100 rows
         * give 40000.
         */
        public int sizeOf() {
            if (type == 1) {
                return 1;
            }
            if (bitmap == null) {
                return 1;
            }

            return bitmap.getRowBytes() * bitmap.getHeight();
        }

        /**
         * True only when a local path is set and that file exists; any exception from the file
         * check gives false.
         */
        public boolean isWell() {
            try {
                if (local == null) {
                    return false;
                }
                File f = new File(local);
                return f.exists();
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Budget in bytes, one eighth of the heap limit, e.g. a 256 MiB limit gives 32 MiB; matches
     * the byte weights that CacheEntry.sizeOf gives bitmaps.
     */
    static final int maxSize = (int) Runtime.getRuntime().maxMemory() / 8;

    private static BitmapCache instance;

    private String diskPath, cacheDir;

    /**
     * The thumbnail sits in a "thumb" folder beside the file with the same name, e.g. .../disk/61
     * maps to .../disk/thumb/61.
     */
    public static File thumbnailFile(File f) {
        String name = f.getName();
        return new File(f.getParent() + "/thumb/" + name);
    }

    private BitmapCache(String cacheDir) {
        super(maxSize);
        this.cacheDir = cacheDir;

        // The trailing separator lets diskPathFor append the hash key directly.
        diskPath = new File(cacheDir, "disk").getAbsolutePath() + File.separator;

        // Creating the DiskCache starts its background scan at once.
        diskCache = new DiskCache(cacheDir);

        // Any earlier instance is emptied and dropped so the static field holds only the newest
        // one.
        if (instance != null) {
            instance.trim(100);
            instance = null;
        }
        instance = this;
    }

    public static final BitmapCache getInstance(String cacheDir) {
        // Locking on the class makes concurrent callers share one instance; trimming the old one
        // with a positive timeout also restarts its disk scan.
        synchronized (BitmapCache.class) {
            if (instance == null || !instance.isCacheDir(cacheDir)) {
                if (instance != null) {
                    instance.trim(100);
                }
                instance = new BitmapCache(cacheDir);
            }
            return instance;
        }
    }

    /**
     * The key is the unsigned hex of String.hashCode, e.g. "a" hashes to 97 and gives "61";
     * distinct URLs with equal hashes share a key, and a null key throws inside the try and yields
     * an empty key.
     */
    public static String hashKey(String key) {
        String cachekey;
        try {
            cachekey = Integer.toHexString(key.hashCode());
        } catch (Exception e) {
            e.printStackTrace();
            cachekey = "";
        }
        return cachekey;
    }

    private boolean isCacheDir(String cacheDir) {
        return this.cacheDir.equals(cacheDir);
    }

    @Override
    protected int sizeOf(String url, CacheEntry entry) {
        return entrySize(url, entry);
    }

    protected int entrySize(String url, CacheEntry entry) {
        if (entry == null) {
            return 0;
        }

        return entry.sizeOf();
    }

    /**
     * Reads only the memory tier and returns null on a miss; file entries are reached through
     * getEntry.
     */
    @Override
    public Bitmap getBitmap(String url) {
        CacheEntry entry = get(url);
        if (entry != null) {
            return entry.bitmap;
        }
        return null;
    }

    /**
     * Records the given paths in the disk index under the URL's hash; no file is written here.
     */
    public CacheEntry cacheLocal(String url, String local, String localthumbnail) {
        return diskCache.storeLocal(url, local, localthumbnail);
    }

    /**
     * The timeout value matters only as positive or not, deciding whether the disk index is
     * rescanned.
     */
    @Override
    public void trim(long timeout) {
        evictAll();
        diskCache.trim(timeout);
    }

    @Override
    public void cacheBitmap(String url, Bitmap bitmap) {
        CacheEntry entry = new CacheEntry();
        entry.url = url;
        entry.bitmap = bitmap;
        // LruCache evicts least recently used bitmaps once the summed byte weights exceed maxSize.
        put(url, entry);
    }

    @Override
    public CacheEntry getEntry(String url) {
        return diskCache.lookup(url);
    }

    private DiskCache diskCache;

    /**
     * Uses the outer diskPath; with a bound of Integer.MAX_VALUE and weight 1 per file entry,
     * size-based eviction practically never happens.
     */
    class DiskCache extends LruCache<String, BitmapCache.CacheEntry> {

        public DiskCache(String cacheDir) {
            super(Integer.MAX_VALUE);
            startScan(cacheDir);
        }

        /**
         * Synchronized on the index so the scan thread and read-only lookups do not insert
         * concurrently; returns null if the file is gone, otherwise indexes it with its
         * modification time and thumbnail if one exists.
         */
        private BitmapCache.CacheEntry loadFile(String cachekey, File f) {
            synchronized (this) {
                if (!f.exists()) {
                    return null;
                }

                BitmapCache.CacheEntry entry = new BitmapCache.CacheEntry(1);
                entry.local = f.getAbsolutePath();
                entry.lastModified = f.lastModified();
                File thumbnail = thumbnailFile(f);
                if (thumbnail.exists()) {
                    entry.localthumbnail = thumbnail.getAbsolutePath();
                }
                put(cachekey, entry);
                return entry;
            }
        }

        /**
         * A missing folder is created and nothing is loaded; each regular file's name is taken as
         * its key, matching the hash names built by diskPathFor.
         */
        private void scanFiles() {
            File folder = new File(diskPath);
            if (!folder.exists()) {
                folder.mkdirs();
                return;
            }
            File[] files = folder.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File f : files) {
                if (!f.isDirectory()) {
                    String key = f.getName();
                    if (StringUtils.isEmpty(key)) {
                        continue;
                    }
                    loadFile(key, f);
                }
            }
        }

        private void startScan(final String cacheDir) {
            // Read-only is set before the thread starts so lookups during the scan go to disk, and
            // cleared when the scan ends.
            setReadOnly(true);
            new Thread() {
                @Override
                public void run() {
                    scanFiles();
                    setReadOnly(false);
                }
            }.start();
        }

        private boolean readOnly;

        /**
         * A null URL gives null; after the scan, only indexed keys are found, since LruCache.get
         * creates nothing on a miss.
         */
        public BitmapCache.CacheEntry lookup(String url) {
            if (url != null) {
                String cachekey = hashKey(url);
                if (isReadOnly()) {
                    return loadFile(cachekey, new File(diskPath, cachekey));
                }
                return get(cachekey);
            }
            return null;
        }

        /**
         * Stores under the hash of the URL, not the URL itself.
         */
        public BitmapCache.CacheEntry store(String url, BitmapCache.CacheEntry entry) {
            String cachekey = hashKey(url);
            put(cachekey, entry);
            return entry;
        }

        public BitmapCache.CacheEntry storeLocal(String url, String local, String localthumbnail) {
            BitmapCache.CacheEntry entry = new BitmapCache.CacheEntry(1);
            entry.url = url;
            entry.local = local;
            entry.localthumbnail = localthumbnail;
            return store(url, entry);
        }

        /**
         * With a non-positive timeout the index stays empty until entries are stored again.
         */
        public void trim(long timeout) {
            evictAll();
            if (timeout > 0) {
                startScan(cacheDir);
            }
        }

        public void setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
        }

        public boolean isReadOnly() {
            return readOnly;
        }

        @Override
        protected int sizeOf(String url, CacheEntry entry) {
            return diskEntrySize(url, entry);
        }

        protected int diskEntrySize(String url, CacheEntry entry) {
            if (entry == null) {
                return 0;
            }

            return entry.sizeOf();
        }

    }

    /**
     * e.g. the URL "a" maps to diskPath followed by "61".
     */
    public String diskPathFor(String url) {
        return diskPath + hashKey(url);
    }
}
