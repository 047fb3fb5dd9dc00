/*
 * Keeps one process-wide instance over a SharedPreferences file, with typed get and put
 * passthroughs where every write commits at once, plus a cached user profile of name, password,
 * email, user id, access token and token timeout. load(Context) must run before get() returns
 * anything but null. Profile getters return the cached field and reread the stored key only when
 * the cache is empty, or negative for the timeout. Profile setters write both the cache and the
 * preferences, and clearUserInfo resets the cache and removes the six keys.
 */
package com.uzmap.pkg.uzmodules.uzmcm.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

public class Storage {

    //store in default /data/data/package/shared_prefs/dir.
    public static final String SP_NAME = "UzMCMStorage";

    /**
     * Chosen by API level: MODE_PRIVATE below Honeycomb, otherwise MODE_MULTI_PROCESS, so that
     * getSharedPreferences rechecks the file for changes made by other processes.
     */
    public static int mode;
    static {
        mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
    }

    /**
     * Set only by load and never reset, so it lives as long as the process.
     */
    private static Storage instance;

    private SharedPreferences mSharedPref;
	/**
	 * One editor serves every write, and each put or remove commits right away, so no edits are
	 * left pending between calls.
	 */
	private SharedPreferences.Editor mEditor;

    protected String mUserName;

    protected String mPassword;

    protected String mEmail;

    protected String mUserId;

    protected String mAccessToken;

    /**
     * -1 marks the timeout as not yet known; getUserAccessTokenTimeout treats any negative value
     * this way.
     */
    protected long mAccessTokenTimeout= -1;

    public static void load(Context context) {

        // Repeated calls keep the first instance, and the Context passed on later calls is
        // ignored.
        if (null == instance) {
            instance = new Storage(context);
        }

    }

    private Storage(Context context) {
        mSharedPref = context.getSharedPreferences(SP_NAME, mode);
        mEditor = mSharedPref.edit();
        // The fields are still null or -1 here, so each getter falls through to the stored value
        // and fills the cache.
        initLocal();
    }

    private void initLocal() {
        mUserName = getUserName();
        mPassword = getUserPsw();
        mEmail = getUserEmail();
        mUserId = getUserId();
        mAccessToken = getUserAccessToken();
        mAccessTokenTimeout = getUserAccessTokenTimeout();
    }

    /**
     * Returns null until load has run.
     */
    public static Storage get() {
        return instance;
    }

    public void remove(String key) {
        mEditor.remove(key);
        commit();
    }

    /**
     * The cache is cleared first, then each remove commits on its own, giving six separate writes.
     */
    public void clearUserInfo() {
        mUserName = null;
        mPassword = null;
        mEmail = null;
        mUserId = null;
        mAccessToken = null;
        mAccessTokenTimeout = -1;
        remove("id");
        remove("ttl");
        remove("userId");
        remove("username");
        remove("password");
        remove("email");
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mSharedPref.getBoolean(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return mSharedPref.getFloat(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mSharedPref.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return mSharedPref.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return mSharedPref.getString(key, defaultValue);
    }

    public boolean contains(String key) {
        return mSharedPref.contains(key);
    }

    public void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        commit();
    }

    public void putFloat(String key, float value) {
        mEditor.putFloat(key, value);
        commit();
    }

    public void putInt(String key, int value) {
        mEditor.putInt(key, value);
        commit();
    }

    public void putLong(String key, long value) {
        mEditor.putLong(key, value);
        commit();
    }

    public void putString(String key, String value) {
        mEditor.putString(key, value);
        commit();
    }

    /**
     * Each setter commits separately, so one call performs six commits, in the order the fields
     * are listed.
     */
    public void setUserInfo(String userName, String password, String email, String userId, String accessToken, long accessTokenTimeout) {
        this.setUserName(userName);
        this.setUserPsw(password);
        this.setUserEmail(email);
        this.setUserId(userId);
        this.setUserAccessToken(accessToken);
        this.setUserAccessTokenTimeout(accessTokenTimeout);
    }

    private void commit() {
        // commit writes synchronously, and its boolean result is dropped, so callers never learn
        // whether the write failed.
        mEditor.commit();
    }

    public String getUserAccessToken() {
        // An empty token counts as missing, so a stored "" is read again from preferences on every
        // call.
        if (TextUtils.isEmpty(mAccessToken)) {
            mAccessToken = getString("id", null);
        }
        return mAccessToken;
    }

    public long getUserAccessTokenTimeout() {
        // With the cache at -1 the key "ttl" is read with a default of -1, so a missing key stays
        // -1, while a stored 0 is cached and returned from then on.
        if (mAccessTokenTimeout < 0) {
            mAccessTokenTimeout = getLong("ttl", -1);
        }
        return mAccessTokenTimeout;
    }

    public String getUserEmail() {
        if (TextUtils.isEmpty(mEmail)) {
            mEmail = getString("email", null);
        }
        return mEmail;
    }

    public String getUserId() {
        if (TextUtils.isEmpty(mUserId)) {
            mUserId = getString("userId", null);
        }
        return mUserId;
    }

    public String getUserName() {
        if (TextUtils.isEmpty(mUserName)) {
            mUserName = getString("username", null);
        }
        return mUserName;
    }

    public String getUserPsw() {
        if (TextUtils.isEmpty(mPassword)) {
            mPassword = getString("password", null);
        }
        return mPassword;
    }

    public void setUserAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
        // Passing null to putString removes the key, so setting a null token also deletes "id".
        putString("id", accessToken);
    }

    public void setUserAccessTokenTimeout(long accessTokenTimeout) {
        this.mAccessTokenTimeout = accessTokenTimeout;
        putLong("ttl", accessTokenTimeout);
    }

    public void setUserEmail(String email) {
        this.mEmail = email;
        putString("email", email);
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
        putString("userId", userId);
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
        putString("username", userName);
    }

    public void setUserPsw(String userPsw) {
        this.mPassword = userPsw;
        putString("password", userPsw);
    }
}
