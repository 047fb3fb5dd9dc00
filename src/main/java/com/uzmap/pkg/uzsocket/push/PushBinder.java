/*
 * Makes one POST to the push host's BindPush endpoint and reports the outcome through a single
 * callback. Nothing is retried and no state is kept between calls.
 */
package com.uzmap.pkg.uzsocket.push;

import com.uzmap.pkg.uzkit.UZOpenApi;
import com.uzmap.pkg.uzkit.fineHttp.RequestListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.fineHttp.Response;
import com.uzmap.pkg.uzkit.fineHttp.UZHttpClient;

/**
 * Binds this device to an app's push messages at the push server (UZOpenApi.pushHost()), with
 * the device's client id for that app.
 */
public class PushBinder {

	public interface BindCallback {
		/**
		 * On the main thread: the HTTP status (0 when no answer came) and the answer's body, or
		 * why it failed.
		 */
		void onBindResult(int statusCode, String content);
	}

	/**
	 * callback is used without a null check when the answer arrives.
	 */
	public void bind(String appId, final BindCallback callback) {
		RequestParam param = new RequestParam();
		param.setUrl(UZOpenApi.pushHost() + "/BindPush");
		param.setMethod(RequestParam.METHOD_POST);
		param.setResultDataType(0);
		param.setInSecure(appId);
		param.setRqValue("deviceToken", UZOpenApi.getClientId(appId));
		param.setRqValue("systemType", "android");
		UZHttpClient.get().execute(param, new RequestListener() {
			@Override
			public void onResult(Response response) {
				// On success the callback gets the body, otherwise the error text, so callers must
				// look at the status code to tell the two apart.
				callback.onBindResult(response.statusCode, response.success() ? response.content : response.error);
			}
		});
	}
}
