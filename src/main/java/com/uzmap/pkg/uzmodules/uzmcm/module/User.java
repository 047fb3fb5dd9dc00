/*
 * Sends user requests through the AsyncClient given by setClient, which must be set before any
 * call. Bodies are built as JSON objects key by key, and most answers go straight to the callback
 * as raw text through answer. login and logout also update the stored session in Storage before
 * the callback hears of success. updatePassword reads the stored user id to build its path.
 */
package com.uzmap.pkg.uzmodules.uzmcm.module;

import com.uzmap.pkg.uzkit.fineHttp.RequestListener;
import com.uzmap.pkg.uzkit.fineHttp.Response;
import com.uzmap.pkg.uzmodules.uzmcm.AsyncClient;
import com.uzmap.pkg.uzmodules.uzmcm.Constants;
import com.uzmap.pkg.uzmodules.uzmcm.callback.ObjectCallback;
import com.uzmap.pkg.uzmodules.uzmcm.storage.Storage;

import org.json.JSONObject;

/**
 * The app's user on the data server, the class "user": register, login and logout (the session,
 * {"id": access token, "ttl", "userId", "user"}, is kept in Storage and sent with later requests),
 * password changes, and the captcha and SMS code steps ("captcha", "sms", "sms/verify",
 * "user/resetPassword").
 */
public class User {

	private AsyncClient mClient;

	public void setClient(AsyncClient client) {
		mClient = client;
	}

	public void register(String username, String password, String email, ObjectCallback callback) {
		JSONObject body = new JSONObject();
		put(body, Constants.USER_NAME, username);
		put(body, Constants.PASS_WORD, password);
		put(body, Constants.USER_EMAIL, email);
		// Registering does not log in: nothing is stored, and the answer goes to the callback as
		// is.
		mClient.requestPost(new VirtualClass("user", body.toString()), answer(callback));
	}

	public void login(final String username, String password, final ObjectCallback callback) {
		JSONObject body = new JSONObject();
		put(body, Constants.USER_NAME, username);
		put(body, Constants.PASS_WORD, password);
		mClient.requestPost(new VirtualClass("user/login", body.toString()), new RequestListener() {
			@Override
			public void onResult(Response response) {
				if (response.success()) {
					try {
						// The answer is the session object; its user part, when present, supplies
						// the email, and a missing ttl is stored as -1.
						JSONObject session = new JSONObject(response.content);
						JSONObject user = session.optJSONObject("user");
						// With no user part, or no email in it, a null email is stored.
						String email = user != null ? user.optString(Constants.USER_EMAIL, null) : null;
						// The password is not kept: the access token stands for it.
						Storage.get().setUserInfo(username, null, email, session.optString(Constants.USER_ID),
								session.optString(Constants.ID), session.optLong(Constants.TTL, -1));
					} catch (Exception e) {
						// A success whose body is not JSON is reported as an error carrying that
						// body, and nothing is stored.
						callback.onError(response.content);
						return;
					}
				}
				// Runs after the session is stored, so the page's next request already carries the
				// new token; failures pass through unchanged.
				answer(callback).onResult(response);
			}
		});
	}

	/**
	 * The stored session is dropped once the server has ended it.
	 */
	public void logout(final ObjectCallback callback) {
		mClient.requestPost(new VirtualClass("user/logout", null), new RequestListener() {
			@Override
			public void onResult(Response response) {
				if (response.success()) {
					// On failure the stored session is kept, so the app still counts as logged in.
					Storage.get().clearUserInfo();
				}
				answer(callback).onResult(response);
			}
		});
	}

	public void updatePassword(String newPassword, ObjectCallback callback) {
		JSONObject body = new JSONObject();
		put(body, Constants.PASS_WORD, newPassword);
		// The path uses the stored user id, so a login must have happened first.
		String uri = "user/" + Storage.get().getUserId();
		mClient.requestPut(new VirtualClass(uri, body.toString()), answer(callback));
	}

	/**
	 * Asks for a captcha, a new one for captchaId if given; the answer carries its captchaId.
	 */
	public void captcha(String captchaId, ObjectCallback callback) {
		JSONObject body = new JSONObject();
		// JSONObject.put drops a null captchaId, so the body is {} and a fresh captcha is asked
		// for.
		put(body, Constants.CAPTCHA_ID, captchaId);
		mClient.requestPost(new VirtualClass("captcha", body.toString()), answer(callback));
	}

	/**
	 * captcha: the text the user read off the captcha captchaId.
	 */
	public void requestSmsCode(String phoneNumber, String captcha, String captchaId, ObjectCallback callback) {
		JSONObject body = new JSONObject();
		put(body, Constants.PHONE_NUMBER, phoneNumber);
		put(body, Constants.CAPTCHA, captcha);
		put(body, Constants.CAPTCHA_ID, captchaId);
		mClient.requestPost(new VirtualClass("sms", body.toString()), answer(callback));
	}

	public void verifySmsCode(String phoneNumber, String smsCode, ObjectCallback callback) {
		JSONObject body = new JSONObject();
		put(body, Constants.PHONE_NUMBER, phoneNumber);
		put(body, Constants.SMS_CODE, smsCode);
		mClient.requestPost(new VirtualClass("sms/verify", body.toString()), answer(callback));
	}

	public void updatePasswordByPhoneNumber(String phoneNumber, String smsCode, String username,
			String password, ObjectCallback callback) {
		JSONObject body = new JSONObject();
		put(body, Constants.PHONE_NUMBER, phoneNumber);
		put(body, Constants.SMS_CODE, smsCode);
		put(body, Constants.USER_NAME, username);
		put(body, Constants.PASS_WORD, password);
		mClient.requestPost(new VirtualClass("user/resetPassword", body.toString()), answer(callback));
	}

	/**
	 * A failed put, such as one with a null key, is only logged, and that key is left out.
	 */
	private static void put(JSONObject json, String key, String value) {
		try {
			json.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built fresh for each request; success and error both go to the callback as raw text, never
	 * parsed.
	 */
	private static RequestListener answer(final ObjectCallback callback) {
		return new RequestListener() {
			@Override
			public void onResult(Response response) {
				if (response.success()) {
					callback.onSuccess(response.content);
				} else {
					callback.onError(response.error);
				}
			}
		};
	}
}
