/*
 * Sends each Request through the shared UZHttpClient and hands its result and download progress
 * back to that Request, using one process-wide instance. When a timeout is set, the Request itself
 * is posted to a main-looper Handler as a delayed Runnable before the call goes out, and a result
 * removes it again. The Request therefore has to be a Runnable, and its timeout is in
 * milliseconds, as postDelayed takes.
 */
package com.uzmap.pkg.uzkit.request;

import android.os.Handler;
import android.os.Looper;

import com.uzmap.pkg.uzkit.fineHttp.ProgressListener;
import com.uzmap.pkg.uzkit.fineHttp.Response;
import com.uzmap.pkg.uzkit.fineHttp.UZHttpClient;

import org.json.JSONObject;

/**
 * Runs Requests on the app's HTTP client (uzkit.fineHttp); callbacks come on the main thread. A
 * request with a timeout is failed by its own timeout check when nothing came in time.
 */
public class APICloudHttpClient {

	private static final APICloudHttpClient sInstance = new APICloudHttpClient();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static APICloudHttpClient instance() {
		return sInstance;
	}

	public void request(final Request request) {
		// A timeout of 0 or less means no timeout check is armed.
		if (request.getTimeout() > 0) {
			handler.postDelayed(request, request.getTimeout());
		}
		UZHttpClient.get().execute(request.getParam(), new ProgressListener() {
			@Override
			public void onResult(Response response) {
				// removeCallbacks matches by the same Request object, so only its own pending
				// check is dropped; deliverResult runs whether or not that check already ran.
				handler.removeCallbacks(request);
				request.deliverResult(new HttpResult(response.statusCode, response.content, response.error));
			}

			@Override
			public void onProgress(int type, JSONObject data) {
				// Only progress of type 0 is forwarded; optDouble gives NaN when "percent" is
				// missing.
				if (type == 0) {
					request.deliverProgress(data.optDouble("percent"));
				}
			}
		});
	}
}
