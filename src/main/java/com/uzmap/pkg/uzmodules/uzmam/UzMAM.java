/*
 * Exposes app-update checks, incremental smart updates and analytics events to JavaScript callers.
 * Each request is forwarded to UpdateManager or UZAnalysis, and the callbacks are turned into JSON
 * replies on the calling module context. Two static flags stop a second normal check, or a second
 * smart operation, from starting while one is pending. Each flag is set before the async call and
 * cleared in the callback that ends that operation.
 */
package com.uzmap.pkg.uzmodules.uzmam;

import com.uzmap.pkg.openapi.mam.Results;
import com.uzmap.pkg.openapi.mam.SmartUpdateCallback;
import com.uzmap.pkg.openapi.mam.SmartUpdateListener;
import com.uzmap.pkg.openapi.mam.UpdateCallback;
import com.uzmap.pkg.openapi.mam.UpdateManager;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.analysis.UZAnalysis;
import com.uzmap.pkg.uzkit.update.WidgetInfo;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UzMAM extends UZModule {

	public UzMAM(UZWebView webView) {
		super(webView);
	}

	@UzJavascriptMethod
	public void jsmethod_checkUpdate(final UZModuleContext moduleContext) {
		// A call made while a check is pending returns without sending any reply to the caller.
		if (updateRuning()) {
			return;
		}
		checkUpdate(moduleContext);
	}

	@UzJavascriptMethod
	public void jsmethod_addEvent(final UZModuleContext moduleContext) {
		String name = moduleContext.optString("name");
		UZAnalysis.get().sendEventInfo(name);
	}


	@UzJavascriptMethod
	public void jsmethod_checkSmartUpdate(final UZModuleContext moduleContext) {
		if (smartRuning()) {
			return;
		}
		checkSmartUpdate(moduleContext);
	}

	@UzJavascriptMethod
	public void jsmethod_startSmartUpdate(final UZModuleContext uzModuleContext) {
		if(smartRuning()) {
			return;
		}

		// This flag is shared with jsmethod_checkSmartUpdate, so a smart check and a smart update
		// cannot run at the same time.
		setSmartRuning(true);

		// A single object is reused for every progress event: each event overwrites the four
		// fields and sends the same object again.
		final JSONObject ret = new JSONObject();
		UpdateManager.startSmartUpdate(new SmartUpdateListener() {
			@Override
			public void onStart(List<WidgetInfo> list) {

			}

			/**
			 * 状态改变
			 * @param state 状态
			 * @param total 总数
			 * @param current 当前
			 * @param progress 进度
			 */
			@Override
			public void onStatusChange(int state, int total, int current, double progress) {
				try {
					ret.put("state", state);
					ret.put("total", total);
					ret.put("current", current);
					// Progress is truncated toward zero, so 42.9 is reported as 42.
					ret.put("progress", (int) progress);
				} catch (JSONException e) {
				}
				uzModuleContext.success(ret, false);
			}

			@Override
			public void onFinish(boolean success, String message) {
				// Only the flag is cleared here; neither the success value nor the message reaches
				// the caller.
				setSmartRuning(false);
			}
		});
	}

	private void checkUpdate(final UZModuleContext moduleContext) {
		// The flag is raised before the async request and lowered first thing in onResult, whether
		// the check succeeds or fails.
		setUpdateRuning(true);
		UpdateManager.checkUpdate(new UpdateCallback() {
			@Override
			public void onResult(Results results) {
				setUpdateRuning(false);
				if (results.success()) {
					moduleContext.success(results.data, true, true);
				} else {
					JSONObject json = new JSONObject();
					try {
						json.put("msg", results.data);
						json.put("statusCode", results.statusCode);
						// A statusCode of 401 gives "auth"; any other failure, such as 500, gives
						// "fail".
						json.put("code", results.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED ? "auth" : "fail");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					moduleContext.error(null, json, true);
				}
			}
		});
	}

	@Override
	protected void onClean() {
	}

	static void setUpdateRuning(boolean runing) {
		sUpdateRuning = runing;
	}

	static boolean updateRuning() {
		return sUpdateRuning;
	}

	static void setSmartRuning(boolean runing) {
		sSmartRuning = runing;
	}

	static boolean smartRuning() {
		return sSmartRuning;
	}

	private void checkSmartUpdate(final UZModuleContext moduleContext) {
		setSmartRuning(true);
		UpdateManager.checkSmartUpdate(new SmartUpdateCallback() {
			@Override
			public void onResult(List<WidgetInfo> list, String msg) {
				setSmartRuning(false);
				try {
					JSONObject json = new JSONObject();

					JSONArray packages = new JSONArray();

					// A null list produces an empty packages array instead of an error.
					if (list != null) {
						for (WidgetInfo pack : list) {
							JSONObject item = new JSONObject();
							// The package version is exposed to JavaScript under the key incNo.
							item.put("incNo", pack.version);
							item.put("silent", pack.silent);
							item.put("extra", pack.extra);
							packages.put(item);
						}
					}
					json.put("packages", packages);
					moduleContext.success(json, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int code, String msg) {
				// Unlike the normal check's error reply, this one has no "code" field.
				setSmartRuning(false);
				try {
					JSONObject json = new JSONObject();
					json.put("msg", msg);
					json.put("statusCode", code);
					moduleContext.error(null, json, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * These flags are static, so the guard covers every module instance in the process.
	 */
	private static boolean sUpdateRuning;
	private static boolean sSmartRuning;
}
