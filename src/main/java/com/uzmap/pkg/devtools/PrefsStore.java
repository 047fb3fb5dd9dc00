/*
 * Wraps the app's default SharedPreferences in a process-wide singleton that holds debug settings:
 * the saved TCP and HTTP addresses and one timestamp per path. Every setter saves through commit,
 * which writes synchronously.
 */
package com.uzmap.pkg.devtools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsStore {

	private SharedPreferences prefs;
	private static PrefsStore instance;

	private PrefsStore(Context context) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Only the Context from the first call is used; contexts passed on later calls are ignored.
	 */
	public static PrefsStore getInstance(Context context) {
		if (instance == null) {
			instance = new PrefsStore(context);
		}
		return instance;
	}

	public String getTcpAddress() {
		return prefs.getString("debug_tcp_address", null);
	}

	public void setTcpAddress(String address) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("debug_tcp_address", address);
		editor.commit();
	}

	public void setLastTime(String path, long time) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putLong("last_time_" + path, time);
		editor.commit();
	}

	public String getHttpAddress() {
		return prefs.getString("debug_http_address", null);

	}

	public void setHttpAddress(String address) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("debug_http_address", address);
		editor.commit();
	}

	/**
	 * The key is "last_time_" plus path, so path a/b reads last_time_a/b. Returns 0 if that key
	 * was never set.
	 */
	public long getLastTime(String path) {
		return prefs.getLong("last_time_" + path, 0L);
	}
}
