/*
 * Exposes push features to page JavaScript: bind, unbind, joinGroup, leaveGroup and leaveAllGroup
 * post to the push host with the app id, setListener and removeListener attach or detach a message
 * listener, and setPreference stores notification settings. Each HTTP method builds a
 * RequestParam, runs it on UZHttpClient and answers in the listener. A completed request yields
 * {status}, where status is false when the body parses as JSON whose "status" is not 1, and then
 * msg carries the raw body; a failed request goes through errorCallback. mPushListener is the only
 * state, shared by setListener, removeListener and onClean.
 */
package com.uzmap.pkg.uzmodules.uzpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZOpenApi;
import com.uzmap.pkg.uzkit.fineHttp.RequestListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.fineHttp.Response;
import com.uzmap.pkg.uzkit.fineHttp.UZHttpClient;
import com.uzmap.pkg.uzsocket.UPnsService;
import com.uzmap.pkg.uzsocket.api.UPnsListener;
import com.uzmap.pkg.uzsocket.push.PushConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UPush extends UZModule {

	/**
	 * Preference file and key names shared with the push service (PushServiceCore), which reads
	 * the push settings. Renaming one splits the stored values.
	 */
	public static final String SP_NAME = "UzAppStorage";
	/**
	 * Silence window bounds, stored as ints by setPreference; hours and minutes are kept under
	 * separate keys.
	 */
	public static final String START_HOUR = "push_silence_start_hour";
	public static final String START_MINUTE = "push_silence_start_minute";
	public static final String END_HOUR = "push_silence_end_hour";
	public static final String END_MINUTE = "push_silence_end_minute";

	/**
	 * Notification switches written by setPreference: two booleans and a free-form defaults string
	 * stored as given.
	 */
	public static final String PUSH_NOTIFY = "push_notify";
	public static final String PUSH_NOTIFY_FLAG = "notify_updateCurrent";
	public static final String PUSH_DEFAULTS = "push_defaults";

	/**
	 * Null until setListener runs; removeListener and onClean unregister it and set it back to
	 * null.
	 */
	private MsgListener mPushListener;

	public UPush(UZWebView webView) {
		super(webView);
	}

	// 别名绑定
	@UzJavascriptMethod
	public void jsmethod_bind(final UZModuleContext context) {
		// Either value may be missing; each is sent only when non-empty, so a call with neither
		// binds the bare device token.
		String userName = context.optString("userName");
		String userId = context.optString("userId");
		String appId = getWidgetInfo().id;
		// The token sent here is the per-app client id, not the UUID that setListener hands to the
		// push service.
		String deviceToken = UZOpenApi.getClientId(appId);
		String platform = "android";
		String url = UZOpenApi.pushHost() + "/BindPush";
		RequestParam param = new RequestParam();
		param.setUrl(url);
		param.setMethod(RequestParam.METHOD_POST);
		param.setResultDataType(0);
		param.setInSecure(appId);
		param.setRqValue("deviceToken", deviceToken);
		param.setRqValue("systemType", platform);
		if (!TextUtils.isEmpty(userName)) {
			param.setRqValue("userName", userName);
		}
		if (!TextUtils.isEmpty(userId)) {
			param.setRqValue("userId", userId);
		}
		param.setTag("bind");
		RequestListener httpBindback = new RequestListener() {
			@Override
			public void onResult(Response rp) {
				// HTTP success only means the request completed; the body still decides the
				// reported status.
				if (rp.success()) {
					boolean success = true;
					// Worked cases: {"status":1} gives true; {"status":0} or a JSON body with no
					// status gives false plus msg; a non-JSON body throws, the catch swallows it
					// and success stays true.
					try {
						JSONObject jRes = new JSONObject(rp.content);
						int status = jRes.optInt("status", 0);
						success = (status == 1);
					} catch (Exception e) {
					}
					JSONObject jStatus = new JSONObject();
					try {
						jStatus.put("status", success);
						if (!success) {
							jStatus.put("msg", rp.content);
						}
					} catch (Exception e) {
					}
					context.success(jStatus, true);
				} else {
					// The transport error text and HTTP status code are passed through unchanged.
					errorCallback(context, rp.error, rp.statusCode);
				}
			}
		};
		UZHttpClient.get().execute(param, httpBindback);
	}

	// 别名解绑
	@UzJavascriptMethod
	public void jsmethod_unbind(final UZModuleContext context) {
		String userName = context.optString("userName");
		String userId = context.optString("userId");
		String appId = getWidgetInfo().id;
		String deviceToken = UZOpenApi.getClientId(appId);
		String platform = "android";
		// Same request and reply handling as bind; only the endpoint and tag differ.
		String url = UZOpenApi.pushHost() + "/unBindPush";
		RequestParam param = new RequestParam();
		param.setUrl(url);
		param.setMethod(RequestParam.METHOD_POST);
		param.setResultDataType(0);
		param.setInSecure(appId);
		param.setRqValue("deviceToken", deviceToken);
		param.setRqValue("systemType", platform);
		if (!TextUtils.isEmpty(userName)) {
			param.setRqValue("userName", userName);
		}
		if (!TextUtils.isEmpty(userId)) {
			param.setRqValue("userId", userId);
		}
		param.setTag("unBind");
		RequestListener httpBindback = new RequestListener() {
			@Override
			public void onResult(Response rp) {
				// Reply handling is identical to bind: only a JSON "status" other than 1 marks
				// failure.
				if (rp.success()) {
					boolean success = true;
					try {
						JSONObject jRes = new JSONObject(rp.content);
						int status = jRes.optInt("status", 0);
						success = (status == 1);
					} catch (Exception e) {
					}
					JSONObject jStatus = new JSONObject();
					try {
						jStatus.put("status", success);
						if (!success) {
							jStatus.put("msg", rp.content);
						}
					} catch (Exception e) {
					}
					context.success(jStatus, true);
				} else {
					errorCallback(context, rp.error, rp.statusCode);
				}
			}
		};
		UZHttpClient.get().execute(param, httpBindback);
	}

	// 加入组播
	@UzJavascriptMethod
	public void jsmethod_joinGroup(final UZModuleContext context) {
		String groupName = context.optString("groupName");
		// An absent or empty group name is rejected locally with code -1, and no request is sent.
		if (TextUtils.isEmpty(groupName)) {
			errorCallback(context, "groupName is empty!", -1);
			return;
		}
		String appId = getWidgetInfo().id;
		String url = UZOpenApi.pushHost() + "/joinGroup";
		RequestParam param = new RequestParam();
		param.setUrl(url);
		param.setMethod(RequestParam.METHOD_POST);
		param.setResultDataType(0);
		param.setInSecure(appId);
		param.setRqValue("groupName", groupName);
		param.setTag("joinGroup");
		RequestListener reportCallback = new RequestListener() {
			@Override
			public void onResult(Response rp) {
				// Same status rule as bind: status 1 or a non-JSON body counts as success.
				if (rp.success()) {
					boolean success = true;
					try {
						JSONObject jRes = new JSONObject(rp.content);
						int status = jRes.optInt("status", 0);
						success = (status == 1);
					} catch (Exception e) {
					}
					JSONObject jStatus = new JSONObject();
					try {
						jStatus.put("status", success);
						if (!success) {
							jStatus.put("msg", rp.content);
						}
					} catch (Exception e) {
					}
					context.success(jStatus, true);
				} else {
					errorCallback(context, rp.error, rp.statusCode);
				}
			}
		};
		UZHttpClient.get().execute(param, reportCallback);
	}

	// 退出组播
	@UzJavascriptMethod
	public void jsmethod_leaveGroup(final UZModuleContext context) {
		String groupName = context.optString("groupName");
		// As in joinGroup, an empty name fails with code -1 before any request.
		if (TextUtils.isEmpty(groupName)) {
			errorCallback(context, "groupName is empty!", -1);
			return;
		}
		String appId = getWidgetInfo().id;
		String url = UZOpenApi.pushHost() + "/leaveGroup";
		RequestParam param = new RequestParam();
		param.setUrl(url);
		param.setMethod(RequestParam.METHOD_POST);
		param.setResultDataType(0);
		param.setInSecure(appId);
		param.setRqValue("groupName", groupName);
		param.setTag("leaveGroup");
		RequestListener reportCallback = new RequestListener() {
			@Override
			public void onResult(Response rp) {
				// Same reply mapping as the other group calls.
				if (rp.success()) {
					boolean success = true;
					try {
						JSONObject jRes = new JSONObject(rp.content);
						int status = jRes.optInt("status", 0);
						success = (status == 1);
					} catch (Exception e) {
					}
					JSONObject jStatus = new JSONObject();
					try {
						jStatus.put("status", success);
						if (!success) {
							jStatus.put("msg", rp.content);
						}
					} catch (Exception e) {
					}
					context.success(jStatus, true);
				} else {
					errorCallback(context, rp.error, rp.statusCode);
				}
			}
		};
		UZHttpClient.get().execute(param, reportCallback);
	}

	// 退出所有组播
	@UzJavascriptMethod
	public void jsmethod_leaveAllGroup(final UZModuleContext context) {
		// Sends no body values beyond what setInSecure adds for the app id.
		String appId = getWidgetInfo().id;
		String url = UZOpenApi.pushHost() + "/LeaveAllGroup";
		RequestParam param = new RequestParam();
		param.setUrl(url);
		param.setMethod(RequestParam.METHOD_POST);
		param.setResultDataType(0);
		param.setInSecure(appId);
		param.setTag("LeaveAllGroup");
		RequestListener reportCallback = new RequestListener() {
			@Override
			public void onResult(Response rp) {
				// Same reply mapping; a failure reports the raw body as msg.
				if (rp.success()) {
					boolean success = true;
					try {
						JSONObject jRes = new JSONObject(rp.content);
						int status = jRes.optInt("status", 0);
						success = (status == 1);
					} catch (Exception e) {
					}
					JSONObject jStatus = new JSONObject();
					try {
						jStatus.put("status", success);
						if (!success) {
							jStatus.put("msg", rp.content);
						}
					} catch (Exception e) {
					}
					context.success(jStatus, true);
				} else {
					errorCallback(context, rp.error, rp.statusCode);
				}
			}
		};
		UZHttpClient.get().execute(param, reportCallback);
	}

	@UzJavascriptMethod
	public void jsmethod_setListener(UZModuleContext moduleContext) {
		// The first call creates the listener; later calls keep the same object and only swap its
		// callback, so messages go to the latest JavaScript callback.
		if (mPushListener == null) {
			mPushListener = new MsgListener(moduleContext);
		} else {
			// The existing listener is reused with the new callback. Unregistering it before the
			// register call below keeps a repeated setListener from adding it a second time.
			mContext.unRegisterUPnsListener(mPushListener);
			mPushListener.mCallback = moduleContext;
		}
		mContext.registerUPnsListener(mPushListener);
		// Messages reach the listener through the push service: start it (a running one keeps
		// its socket).
		String appId = getWidgetInfo().id;
		Bundle data = new Bundle();
		data.putString(PushConstants.KEY_APP_ID, appId);
		data.putString(PushConstants.KEY_HOST, UZOpenApi.pushHost());
		// The service receives getUUID() as device token and the app's user token, alongside the
		// app id and host.
		data.putString(PushConstants.KEY_DEVICE_TOKEN, UZOpenApi.getUUID());
		data.putString(PushConstants.KEY_USER_TOKEN, UZOpenApi.getUserToken(appId));
		UPnsService.start(context(), data);
	}

	@UzJavascriptMethod
	public void jsmethod_removeListener(UZModuleContext moduleContext) {
		// With no listener set, this only clears the field; the push service started by
		// setListener is not stopped here.
		if (mPushListener != null) {
			mContext.unRegisterUPnsListener(mPushListener);
		}
		mPushListener = null;
	}

	@UzJavascriptMethod
	public void jsmethod_setPreference(UZModuleContext moduleContext) {
		Context context = moduleContext.getContext();
		if (context == null) {
			return;
		}
		// From Honeycomb on, MODE_MULTI_PROCESS makes the file reload on access, so a reader in
		// another process sees the new values.
		int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
		SharedPreferences.Editor spe = sp.edit();
		// Only keys present and non-null are written, so omitted options keep their stored values.
		if (!moduleContext.isNull("notify")) {
			// The default true applies only if the value is not a boolean.
			boolean notify = moduleContext.optBoolean("notify", true);
			spe.putBoolean(PUSH_NOTIFY, notify);
		}
		if (!moduleContext.isNull("updateCurrent")) {
			boolean updateCurrent = moduleContext.optBoolean("updateCurrent");
			spe.putBoolean(PUSH_NOTIFY_FLAG, updateCurrent);
		}
		// A missing defaults key yields null and leaves the stored string untouched.
		String defaults = moduleContext.optString("defaults", null);
		if (defaults != null) {
			spe.putString(PUSH_DEFAULTS, defaults);
		}
		JSONObject jSilenceTime = moduleContext.optJSONObject("silenceTime");
		if (jSilenceTime != null) {
			// Missing fields default to the whole day, 0:00 to 23:59; e.g. {"startHour":22} stores
			// 22:00 to 23:59. Values are not range-checked.
			int startHour = jSilenceTime.optInt("startHour", 0);
			int endHour = jSilenceTime.optInt("endHour", 23);
			int startMinute = jSilenceTime.optInt("startMinute", 0);
			int endMinute = jSilenceTime.optInt("endMinute", 59);
			spe.putInt(START_HOUR, startHour);
			spe.putInt(START_MINUTE, startMinute);
			spe.putInt(END_HOUR, endHour);
			spe.putInt(END_MINUTE, endMinute);
		}
		// commit() writes synchronously before the callback fires; its boolean result is not
		// checked, so success is reported either way.
		spe.commit();
		moduleContext.success(null, true);
	}

	/**
	 * Builds {msg, status:false, code}; code is the HTTP status or -1 for local checks, and the
	 * same object is passed as both error arguments.
	 */
	private void errorCallback(UZModuleContext callback, String msg, int code) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("msg", msg);
			ret.put("status", false);
			ret.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callback.error(ret, ret, true);
	}

	/**
	 * Same cleanup as removeListener, so no listener stays registered once the module is cleaned.
	 */
	protected void onClean() {
		if (mPushListener != null) {
			mContext.unRegisterUPnsListener(mPushListener);
		}
		mPushListener = null;
	}

	/**
	 * Holds the callback that receives every pushed message; setListener may replace mCallback at
	 * any time.
	 */
	class MsgListener implements UPnsListener {

		public UZModuleContext mCallback;

		public MsgListener(UZModuleContext callback) {
			this.mCallback = callback;
		}

		@Override
		public void onMessage(String msg) {
			JSONObject jObj = new JSONObject();
			try {
				// The message is expected to be a JSON array; if parsing fails, neither type nor
				// data is set and an empty object {} is delivered.
				JSONArray data = new JSONArray(msg);
				jObj.put("type", 0);
				jObj.put("data", data);
			} catch (Exception e) {

			}
			// Every message, parsed or not, is forwarded to the current callback.
			mCallback.success(jObj, false);
		}
	}

}
