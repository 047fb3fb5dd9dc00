/*
 * Builds REST requests for the MCM server from a VirtualClass and hands them to the shared
 * UZHttpClient with a caller-supplied RequestListener. Each request method follows the same order:
 * the URL from HOST plus restUri, an optional body from restValue, fixed options, an authorization
 * header from Storage, then either APICloud identity headers (once a widget key is configured) or
 * insecure mode keyed by widget id, and last the VirtualClass's own adjustments. Requests are
 * tagged with vc.toString() so abort can cancel them.
 */
package com.uzmap.pkg.uzmodules.uzmcm;

import android.text.TextUtils;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzkit.UZOpenApi;
import com.uzmap.pkg.uzkit.fineHttp.RequestListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.fineHttp.UZHttpClient;
import com.uzmap.pkg.uzmodules.uzmcm.module.VirtualClass;
import com.uzmap.pkg.uzmodules.uzmcm.storage.Storage;

public class AsyncClient {

	/**
	 * Static, so it is shared by every instance; it starts as the platform MCM host plus
	 * REST_MCM_API and is replaced only when config receives a non-empty host.
	 */
	static String HOST = UZOpenApi.mcmHost() + Constants.REST_MCM_API;

	private String mUserToken;
	private String mUUID;
	private String mWidgetKey;
	private String mWidgetId;

	/**
	 * Leaves mWidgetKey null, so until config is called every request takes the setInSecure path
	 * and the token comes from UZOpenApi instead of being derived.
	 */
	public AsyncClient(String widgetId) {
		this.mWidgetId = widgetId;
		mUUID = UZOpenApi.getUUID();
		mUserToken = UZOpenApi.getUserToken(mWidgetId);
	}

	/**
	 * @param mcmHost if null or empty then use the default mcm server address defined.
	 */
	public void config(String widgetId, String widgetKey, String mcmHost) {
		mWidgetId = widgetId;
		mWidgetKey = widgetKey;
		// The token is hashed from the three values joined by "UZ", e.g. id "A1", uuid "U" and key
		// "K" give the input "A1UZUUZK"; mUUID is already set by the constructor.
		mUserToken = UZCoreUtil.toSHA1(widgetId + "UZ" + mUUID + "UZ"
				+ mWidgetKey);
		// An empty or null host leaves HOST unchanged, which after an earlier config call may be
		// that call's host and not the platform default.
		if (!TextUtils.isEmpty(mcmHost)) {
			HOST = mcmHost + Constants.REST_MCM_API;
		}
	}

	public void requestGet(VirtualClass vc, RequestListener listener) {
		String url = HOST + vc.restUri();
		String value = vc.restValue();
		RequestParam param = new RequestParam();
		if (!TextUtils.isEmpty(value)) {
			param.setRqBody(value);
		}
		param.setUrl(url);
		param.setMethod(Constants.METHOD_GET);
		param.setEscape(false);
		param.setNeedErrorInfo(true);
		setHeads(param);
		param.setResultDataType(0);
		if (mWidgetKey != null) {
			setSecurityHeads(param);
		} else {
			param.setInSecure(mWidgetId);
		}
		// Called after the defaults so the VirtualClass can override any of them.
		vc.onRequestConfig(param);
		// abort cancels by this same tag, so vc.toString() must stay the same while the request is
		// running.
		param.setTag(vc.toString());
		UZHttpClient.get().execute(param, listener);
	}

	public void requestPost(VirtualClass vc, RequestListener listener) {
		String url = HOST + vc.restUri();
		String value = vc.restValue();
		RequestParam param = new RequestParam();
		if (!TextUtils.isEmpty(value)) {
			param.setRqBody(value);
		}
		param.setUrl(url);
		param.setMethod(Constants.METHOD_POST);
		param.setEscape(false);
		param.setNeedErrorInfo(true);
		setHeads(param);
		param.setResultDataType(0);
		if (mWidgetKey != null) {
			setSecurityHeads(param);
		} else {
			param.setInSecure(mWidgetId);
		}
		vc.onRequestConfig(param);
		param.setTag(vc.toString());
		UZHttpClient.get().execute(param, listener);
	}

	public void requestPut(VirtualClass vc, RequestListener listener) {
		String url = HOST + vc.restUri();
		String value = vc.restValue();
		RequestParam param = new RequestParam();
		if (!TextUtils.isEmpty(value)) {
			param.setRqBody(value);
		}
		param.setUrl(url);
		param.setMethod(Constants.METHOD_PUT);
		param.setEscape(false);
		param.setNeedErrorInfo(true);
		setHeads(param);
		param.setResultDataType(0);
		if (mWidgetKey != null) {
			setSecurityHeads(param);
		} else {
			param.setInSecure(mWidgetId);
		}
		vc.onRequestConfig(param);
		param.setTag(vc.toString());
		UZHttpClient.get().execute(param, listener);
	}

	public void requestDelete(VirtualClass vc, RequestListener listener) {
		String url = HOST + vc.restUri();
		String value = vc.restValue();
		RequestParam param = new RequestParam();
		if (!TextUtils.isEmpty(value)) {
			param.setRqBody(value);
		}
		param.setUrl(url);
		param.setMethod(Constants.METHOD_DELETE);
		param.setEscape(false);
		param.setNeedErrorInfo(true);
		setHeads(param);
		param.setResultDataType(0);
		if (mWidgetKey != null) {
			setSecurityHeads(param);
		} else {
			param.setInSecure(mWidgetId);
		}
		vc.onRequestConfig(param);
		param.setTag(vc.toString());
		UZHttpClient.get().execute(param, listener);
	}

	public void requestDownload(VirtualClass vc, RequestListener listener) {
		// Unlike the other request methods, restUri is used as the whole URL with no HOST prefix.
		String url = vc.restUri();
		String value = vc.restValue();
		RequestParam param = new RequestParam();
		if (!TextUtils.isEmpty(value)) {
			param.setRqBody(value);
		}
		param.setUrl(url);
		param.setMethod(Constants.METHOD_DOWNLOAD);
		param.setEscape(false);
		param.setNeedErrorInfo(true);
		setHeads(param);
		param.setResultDataType(0);
		if (mWidgetKey != null) {
			setSecurityHeads(param);
		} else {
			param.setInSecure(mWidgetId);
		}
		vc.onRequestConfig(param);
		param.setTag(vc.toString());
		UZHttpClient.get().execute(param, listener);
	}

	public void abort(VirtualClass vc) {
		if (vc == null) {
			return;
		}
		UZHttpClient.get().cancel(vc.toString());
	}

	private void setHeads(RequestParam param) {
		String authorization = Storage.get().getUserAccessToken();
		// The header is added only when Storage holds a user access token.
		if (authorization != null) {
			param.setRqHeads("authorization", authorization);
		}
	}

	/**
	 * Sends mUserToken as the app key, which after config is the derived hash; the platform header
	 * is always "0".
	 */
	private void setSecurityHeads(RequestParam param) {
		param.setRqHeads("X-APICloud-AppId", mWidgetId);
		param.setRqHeads("X-APICloud-AppKey", mUserToken);
		param.setRqHeads("X-APICloud-UUID", mUUID);
		param.setRqHeads("X-APICloud-Platform", "0");
	}

}
