/*
 * Stores string pairs in a private preferences file, created lazily from the runtime's context on
 * the first getInstance call. Writes use apply, so they reach disk asynchronously while reads in
 * this process see them at once.
 */
package com.uzmap.pkg.uzcore.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.uzmap.pkg.uzcore.AppRuntime;

/**
 * The pages' localStorage, kept in the app's preferences so it lasts across restarts.
 */
public final class LocalCache {

    private static LocalCache sInstance;

    private final SharedPreferences prefs;

    private LocalCache(Context context) {
        prefs = context.getSharedPreferences("uz_local_storage", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling this first cannot create two instances over the
     * same file.
     */
    public static synchronized LocalCache getInstance() {
        if (sInstance == null) {
            sInstance = new LocalCache(AppRuntime.getInstance().getContext());
        }
        return sInstance;
    }

    public String get(String key) {
        // Returns null when the key was never set or was removed.
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
