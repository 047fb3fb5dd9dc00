/*
 * Holds screen and manifest facts computed once per process. The first getOrCreate measures the
 * display, touch slop, status bar and toolbar heights, loads ManifestInfo and sets the static
 * debug flags, and every later call returns that same object. getInstance returns null until
 * getOrCreate has run. The conversion helpers and the insets JSON read the stored density and
 * status bar height.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzapp.AppState;
import com.uzmap.pkg.uzcore.cache.ManifestInfo;
import com.uzmap.pkg.uzcore.external.JsonParams;
import com.uzmap.pkg.uzcore.external.ViewUtils;

public class DeviceScreen {

	private static DeviceScreen instance;

	public int screenHeight;

	public int screenWidth;

	public float density;

	public int densityDpi;

	public int touchSlop;

	public int statusBarHeight;

	public int contentHeight;

	public int toolbarHeight;

	public JsonParams insets;

	private ManifestInfo manifest;

	private DisplayMetrics metrics;

	public static boolean debuggable = AppState.isDebuggable();

	public static boolean debugMode = false;

	public boolean hasNavigationBar;

	private DeviceScreen(Context context) {
		setupMetrics(context);
	}

	public static DeviceScreen getInstance() {
		return instance;
	}

	public static DeviceScreen getOrCreate(Context context) {
		if (instance == null) {
			instance = new DeviceScreen(context);
		}
		return instance;
	}

	private void setupMetrics(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		metrics = new DisplayMetrics();
		// From API 17 the real metrics are used, which do not subtract system bars, so
		// screenHeight can exceed the usable window.
		if (Build.VERSION.SDK_INT >= 17) {
			wm.getDefaultDisplay().getRealMetrics(metrics);
		} else {
			wm.getDefaultDisplay().getMetrics(metrics);
		}
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		density = metrics.density;
		densityDpi = metrics.densityDpi;

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		statusBarHeight = ViewUtils.getStatusBarHeight(context);
		contentHeight = screenHeight - statusBarHeight;
		// Example: density 1.5 gives 67.5, which is truncated to 67 px.
		toolbarHeight = (int)(45 * density);

		// Must run before checkSdkVersion, which reads the manifest's metadata.
		setupManifest(context);

		checkSdkVersion();
	}

	private void setupManifest(Context context) {
		manifest = new ManifestInfo(context);
		hasNavigationBar = manifest.hasNavigationBar();

		if (ViewUtils.sdkInt >= 13 && "tv".equals(UZCoreUtil.getUiMode())) {
			debuggable = true;
		}
	}

	// Enables debugMode for the "sdk" build type or a uz_version of 1.2 and above
	private void checkSdkVersion() {
		// Any exception, such as missing metadata, is swallowed and leaves debugMode unchanged;
		// this method only ever sets it to true.
		boolean debug = false;
		try {
			if ("sdk".equals(AppState.getBuildType())) {
				debugMode = true;
				return;
			}

			String sdkVersion = manifest.applicationInfo.metaData
					.getString("uz_version");
			if (StringUtils.isEmpty(sdkVersion)) {
				return;
			}
			// Example: parts {1, 2, 0} and {3, 0, 0} enable debugMode, while {1, 1, 9} and {0, 9,
			// 0} do not; fewer than three parts return early.
			int[] versions = StringUtils.parseVersion(sdkVersion);
			if (versions.length < 3) {
				return;
			}
			int major = versions[0];
			int minor = versions[1];
			if (major == 1) {
				debug = minor >= 2;
			} else {
				debug = major > 1;
			}
			if (debug) {
				debugMode = true;
			}
		} catch (Exception e) {
		}
	}

	public int pxToDp(int px) {
		// Adding 0.49 before rounding pushes fractions up but keeps exact values. With density 2,
		// 3 px gives 1.99 and rounds to 2, while 2 px gives 1.49 and rounds to 1.
		return Math.round(px / density + 0.49f);
	}

	public String getManifestValue(String key) {
		return manifest.getValue(key);
	}

	public int dpToPx(int dp) {
		return Math.round(density * dp);
	}

	public String getPackageName() {
		return manifest.packageInfo.packageName;
	}

	public String getDataDir() {
		return manifest.applicationInfo.dataDir;
	}

	public ManifestInfo getManifest() {
		return manifest;
	}

	public boolean isDefaultVersion() {
		return manifest.packageInfo.versionName.equals("0.0.0");
	}

	public boolean hasNavigationBar() {
		return hasNavigationBar;
	}

	public JsonParams getInsets() {
		// Built on the first call and cached, so later changes to statusBarHeight are not
		// reflected, and every caller shares the same mutable object.
		if (insets != null) {
			return insets;
		}
		insets = new JsonParams();

		insets.put("top"   , pxToDp(statusBarHeight));

		insets.put("left"  , 0);

		insets.put("bottom", 0);

		insets.put("right" , 0);

		return insets;
	}

	public boolean isValid() {
		return manifest.isValid();
	}

	static class KeywordMatcher {

		public String keyOne;
		public String keyTwo;

		public KeywordMatcher(String keyOne, String keyTwo) {
			this.keyOne = keyOne;
			this.keyTwo = keyTwo;
		}

		public boolean containsBoth(String text) {
			// Null text is treated as an empty string instead of throwing.
			String data = text != null ? text : "";
			return data.contains(keyOne) && data.contains(keyTwo);
		}
	}

}
