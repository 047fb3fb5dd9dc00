/*
 * Reads the JSON arguments of a notification call into public fields: the notify and alarm
 * objects, sound, light and a vibration pattern. The constructor runs parseArguments once, and a
 * given sound is rewritten to a file URL by copying the widget asset into the external cache. The
 * getters read title, content, extra and updateCurrent from notify, falling back to empty or false
 * when notify is absent.
 */
package com.uzmap.pkg.uzcore.uzmodule.contexts;

import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotificationContext extends UZModuleContext {

	public NotificationContext(String param, UZWebView webView) {
		super(param, webView);
		parseArguments();
	}

	public JSONObject notify, alarm;
	public String sound;
	public boolean light = false;
	public long[] vibrate;

	// Copies a widget asset into the external cache and returns its file URL
	private String resolveCacheUrl(String url) {
		// Empty values and "default" are returned unchanged, with no copy made.
		if (StringUtils.isEmpty(url) || "default".equals(url)) {
			return url;
		}

		try {
			String uri = url.replaceFirst("widget://", "widget/");
			File f = new File(UZUtility.getExternalCacheDir() + uri);
			if (!f.exists()) {
				f.getParentFile().mkdirs();
				try {
					copyStream(getContext().getAssets().open(uri), new FileOutputStream(f));
				} catch (IOException e) {
					// A partial copy is removed, so a later call copies again.
					f.delete();
					throw e;
				}
			}

			return "file://" + UZUtility.getExternalCacheDir() + uri;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only after an exception has been logged; parseArguments then stores this null as
		// sound.
		return null;
	}

	private static void closeQuietly(final Closeable closeable) {
		if (closeable != null)
			try {
				closeable.close();
			} catch (final Exception e) {

			}
	}

	private static void copyStream(final InputStream in, final OutputStream out) throws IOException {
		// Copies in 4096-byte chunks until read reports the end of the stream.
		final byte[] buf = new byte[4096];
		try {
			while (true) {
				final int length = in.read(buf);
				if (length <= 0)
					break;
				out.write(buf, 0, length);
			}
			out.flush();
		} finally {
			// Both streams are closed even when a read or write throws.
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	@Override
	protected void parseArguments() {
		if (empty()) {
			return;
		}

		notify = optJSONObject("notify");

		alarm = optJSONObject("alarm");

		sound = optString("sound", null);

		light = optBoolean("light");

		// A non-empty array is copied entry by entry, and entries that can't be read as numbers
		// become 0. An empty array, or a value that isNull does not report as null, gets the
		// pattern 100, 500, 100, 500. A missing key leaves vibrate null.
		JSONArray array = optJSONArray("vibrate");
		int len = 0;

		if (array != null) {
			len = array.length();
		}

		if (len > 0) {
			vibrate = new long[len];
			for (int i = 0; i < len; i++) {
				vibrate[i] = array.optLong(i);
			}
		} else if (!isNull("vibrate")) {
			vibrate = new long[]{100, 500, 100, 500};
		}

		// Runs last, so sound ends as the cache file URL, stays unchanged when empty or "default",
		// or becomes null if the copy failed.
		if (sound != null) {
			sound = resolveCacheUrl(sound);
		}
	}

	public boolean hasNotify() {
		return notify != null;
	}

	public boolean hasAlarm() {
		return alarm != null;
	}

	public String getTitle() {
		return notify != null ? notify.optString("title") : "";
	}

	public String getContent() {
		return notify != null ? notify.optString("content") : "";
	}

	public String getExtra() {
		return notify != null ? notify.optString("extra") : "";
	}

	public boolean isUpdateCurrent() {
		return notify != null ? notify.optBoolean("updateCurrent") : false;
	}
}
