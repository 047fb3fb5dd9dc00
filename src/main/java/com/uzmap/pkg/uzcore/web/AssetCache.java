package com.uzmap.pkg.uzcore.web;

import java.util.HashMap;
import java.util.Map;

/**
 * Other page files (images, fonts) by real path, kept once read.
 */
public class AssetCache {

    private static final AssetCache sInstance = new AssetCache();

    private final Map<String, byte[]> entries = new HashMap<String, byte[]>();

    public static AssetCache getInstance() {
        return sInstance;
    }

    public synchronized byte[] get(String realPath) {
        return entries.get(realPath);
    }

    public synchronized byte[] read(String realPath) {
        byte[] data = ResourceCache.readFile(realPath);
        if (data != null) {
            entries.put(realPath, data);
        }
        return data;
    }
}
