/*
 * Static helpers that turn module call arguments into Android objects. A "rect" object becomes
 * RelativeLayout params, and title bar, progress colour, scaling and headers options become Intent
 * extras. They also convert between JSONObject, Bundle and Hashtable string maps, clear a view's
 * layer type and test the device build. The converters share one rule: null or empty input gives
 * null, empty keys are skipped, and missing values become empty strings.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class BrowserUtils {

	public static RelativeLayout.LayoutParams buildLayoutParams(
			UZModuleContext context) {
		JSONObject rect = context.optJSONObject("rect");

		// These stay null when no rect is given; only width and height get a default below.
		String _x = null;
		String _y = null;
		String _w = null;
		String _h = null;
		String _mt = null;
		String _ml = null;
		String _mr = null;
		String _mb = null;

		if (rect != null) {
			_x = rect.optString("x");
			if (TextUtils.isEmpty(_x)) {
				_x = "0";
			}
			_y = rect.optString("y");
			if (TextUtils.isEmpty(_y)) {
				_y = "0";
			}
			_w = rect.optString("w");
			if (TextUtils.isEmpty(_w)) {
				_w = "auto";
			}
			_h = rect.optString("h");
			if (TextUtils.isEmpty(_h)) {
				_h = "auto";
			}
			_mt = rect.optString("marginTop");
			if (TextUtils.isEmpty(_mt)) {
				_mt = "0";
			}
			_ml = rect.optString("marginLeft");
			if (TextUtils.isEmpty(_ml)) {
				_ml = "0";
			}
			_mr = rect.optString("marginRight");
			if (TextUtils.isEmpty(_mr)) {
				_mr = "0";
			}
			_mb = rect.optString("marginBottom");
			if (TextUtils.isEmpty(_mb)) {
				_mb = "0";
			}
		}

		// Width and height fall back to "auto" even without a rect, so the layout params always
		// get a parsed size.
		if (TextUtils.isEmpty(_w)) {
			_w = "auto";
		}
		if (TextUtils.isEmpty(_h)) {
			_h = "auto";
		}

		int x = UZUtility.parseCssPixel(_x);
		int y = UZUtility.parseCssPixel(_y);
		int w = UZUtility.parseCssPixel(_w);
		int h = UZUtility.parseCssPixel(_h);
		int mt = UZUtility.parseCssPixel(_mt);
		int ml = UZUtility.parseCssPixel(_ml);
		int mr = UZUtility.parseCssPixel(_mr);
		int mb = UZUtility.parseCssPixel(_mb);

		// x and y act as offsets folded into the left and top margins. If x parses to 10 and
		// marginLeft to 5, leftMargin is 15, while the right and bottom margins come only from
		// their own margins.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
		params.rightMargin = 0;
		params.rightMargin = params.rightMargin + mr;
		params.bottomMargin = 0;
		params.bottomMargin = params.bottomMargin + mb;
		params.leftMargin = x;
		params.topMargin = y;
		params.leftMargin = params.leftMargin + ml;
		params.topMargin = params.topMargin + mt;
		return params;
	}

	public static Hashtable<String, String> bundleToMap(Bundle b) {
		// Returns null rather than an empty map for a null or empty bundle, so callers must check
		// for null.
		if (b == null || b.size() == 0) {
			return null;
		}
		Hashtable<String, String> table = new Hashtable<String, String>(
				b.size());
		for (String key : b.keySet()) {
			String value = b.getString(key);
			if (!TextUtils.isEmpty(key)) {
				// Values that getString does not return as strings are stored as empty strings,
				// because Hashtable rejects null values.
				value = value == null ? "" : value;
				table.put(key, value);
			}
		}
		return table;
	}

	public static Hashtable<String, String> jsonToMap(JSONObject o) {
		if (o == null || o.length() == 0) {
			return null;
		}
		Hashtable<String, String> table = new Hashtable<String, String>(
				o.length());
		for (Iterator<?> it = o.keys(); it.hasNext();) {
			String key = (String) it.next();
			// optString gives an empty string for a missing key and the string form of a
			// non-string value, so nested objects are stored as their JSON text.
			String val = o.optString(key);
			if (!TextUtils.isEmpty(key)) {
				val = val == null ? "" : val;
				table.put(key, val);
			}

		}
		return table;
	}

	public static void applyTitleBarExtras(Intent intent,UZModuleContext moduleContext) {
		if (moduleContext == null || intent == null) {
			return;
		}
		JSONObject titleBar = moduleContext.optJSONObject("titleBar");
		if (titleBar == null) {
			titleBar = new JSONObject();
		}
		// Title bar visibility defaults to true, and each colour keeps the TitleBar default unless
		// a non-empty CSS colour string is given.
		intent.putExtra("visible", titleBar.optBoolean("visible", true));
		int bg = TitleBar.BG_COLOR;
		String bgValue = titleBar.optString("bg");
		if (!TextUtils.isEmpty(bgValue)) {
			bg = UZUtility.parseCssColor(bgValue);

		}
		intent.putExtra("bg", bg);
		int titleColor = TitleBar.TEXT_COLOR;
		String textColorValue = titleBar.optString("textColor");
		if (!TextUtils.isEmpty(textColorValue)) {
			titleColor = UZUtility.parseCssColor(textColorValue);
		}
		intent.putExtra("textColor", titleColor);
		intent.putExtra("scaleEnabled",moduleContext.optBoolean("scaleEnabled", false));

		JSONObject progress = moduleContext.optJSONObject("progress");
		if (progress == null) {
			progress = new JSONObject();
		}
		// The progress colour used when progress.color is absent or empty.
		int color = 0xff45C01A;
		String colorValue = progress.optString("color");
		if (!TextUtils.isEmpty(colorValue)) {
			color = UZUtility.parseCssColor(colorValue);
		}
		intent.putExtra("color", color);

		JSONObject headers = moduleContext.optJSONObject("headers");
		if (headers != null) {
			// An empty headers object still adds the extra, holding null, because jsonToBundle
			// returns null for it.
			intent.putExtra("headers", jsonToBundle(headers));
		}
	}

	public static void resetLayerType(View view) {
		// Layer types exist only from API 11, so older devices and a null view are left untouched.
		if (Build.VERSION.SDK_INT < 11 || view == null) {
			return;
		}
		int type = view.getLayerType();
		if (type != View.LAYER_TYPE_NONE) {
			view.setLayerType(View.LAYER_TYPE_NONE, null);
		}
	}

	public static boolean isXiaomiOnJellyBean() {
		// A null fingerprint is treated as empty. The vendor check ignores case and applies only
		// on API 16.
		String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
		return Build.VERSION.SDK_INT == 16
				&& fingerprint.toLowerCase().contains("xiaomi");
	}

	public static Bundle jsonToBundle(JSONObject o) {
		if (o == null || o.length() == 0) {
			return null;
		}
		Bundle b = new Bundle();
		for (Iterator<?> i = o.keys(); i.hasNext();) {
			String key = (String) i.next();
			String val = o.optString(key);
			if (!TextUtils.isEmpty(key)) {
				// Uses the same rules as jsonToMap: every value is stored as a string, and empty
				// keys are dropped.
				val = val == null ? "" : val;
				b.putString(key, val);
			}

		}

		return b;
	}
}
