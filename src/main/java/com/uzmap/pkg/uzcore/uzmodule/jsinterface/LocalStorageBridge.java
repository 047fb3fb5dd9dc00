/*
 * Gives page JavaScript a localStorage-style object backed by the shared LocalCache, and also
 * plays a click sound on request. There is one instance per process, created the first time
 * getInstance is called.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsinterface;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.uzmap.pkg.device.SoundPlayer;
import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzcore.cache.LocalCache;

public class LocalStorageBridge {

	private static LocalStorageBridge instance;

	private SoundPlayer soundPlayer;
	private LocalCache webStorage;

	private LocalStorageBridge(Context context) {
		soundPlayer = SoundPlayer.getInstance(context);
		webStorage = LocalCache.getInstance();

	}

	/**
	 * The context is used only on the first call; later calls return the existing instance and
	 * ignore the context they are given.
	 */
	public static LocalStorageBridge getInstance(Context context) {
		if (instance == null) {
			instance = new LocalStorageBridge(context);
		}

		return instance;
	}

	@JavascriptInterface
	public void clear() {
		webStorage.clear();
	}

	@JavascriptInterface
	public void clickEffect(String name) {
		soundPlayer.playClick();
	}

	@JavascriptInterface
	public String getItem(String key) {
		return webStorage.get(key);
	}

	@JavascriptInterface
	public Object localStorage() {
		return this;
	}

	@JavascriptInterface
	public void removeItem(String key) {
		webStorage.remove(key);
	}

	@JavascriptInterface
	public void setItem(String key, String value) {
		// An empty key is ignored and nothing is stored.
		if (StringUtils.isEmpty(key)) {
			return;
		}
		webStorage.put(key, value);
	}

	@Override
	public String toString() {
		return "undefine";
	}
}
