package com.uzmap.pkg.uzcore.web;

import com.uzmap.pkg.uzcore.cache.AssetsHelper;

import com.uzmap.pkg.uzkit.UZUtility;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Page sources kept in memory by path, read from the assets or the file system on a miss.
 */
public class ResourceCache {

    private static final ResourceCache sInstance = new ResourceCache();

    private final Map<String, byte[]> entries = new HashMap<String, byte[]>();

    public static ResourceCache getInstance() {
        return sInstance;
    }

    public synchronized byte[] get(String path) {
        return entries.get(path);
    }

    /**
     * Reads and keeps the resource; null when it cannot be read.
     */
    public synchronized byte[] read(String path) {
        byte[] data = readFile(path);
        if (data != null) {
            entries.put(path, data);
        }
        return data;
    }

    public synchronized void clear() {
        entries.clear();
    }

    static byte[] readFile(String path) {
        InputStream in = null;
        try {
            in = UZUtility.guessInputStream(path);
            return AssetsHelper.readAll(in);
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
}
