/*
 * Reads widget-open arguments into id, path, wgtParam, retData and silent when constructed.
 * resolvePath, called later with a widget, rewrites a non-empty path in place, and getRetJson
 * turns retData into a JSONObject.
 */
package com.uzmap.pkg.uzcore.uzmodule.contexts;

import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzcore.UrlUtils;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import org.json.JSONObject;

public class WidgetContext extends BaseContext {

	public WidgetContext(String param, UZWebView webView, boolean type) {
		super(param, webView, type);
		parseArguments();
	}

	public String id, path, retData;

	public ModuleCallback wgtParam;

	public boolean silent = false;

	public void resolvePath(UZWidgetInfo widget) {
		if (StringUtils.isEmpty(path)) {
			return;
		}

		this.path = UrlUtils.resolveUrl(path, widget);
	}

	@Override
	protected void parseArguments() {
		if (empty()) {
			return;
		}

		id = optString("id", null);

		path = optString("path", null);

		wgtParam = new ModuleCallback(optString("wgtParam"));

		retData = optString("retData", null);

		silent = optBoolean("silent");
	}

	/**
	 * Returns an empty object when retData is missing or isn't valid JSON, so the result is never
	 * null.
	 */
	public JSONObject getRetJson() {
		JSONObject jo = null;
		if (retData == null) {
			jo = new JSONObject();
		} else {
			try {
				jo = new JSONObject(retData);
			} catch (Exception e) {
				// invalid JSON falls back to an empty object below
			}
		}

		if (jo != null) {
			return jo;
		}

		return new JSONObject();
	}
}
