package com.uzmap.pkg.uzmodules.uzmcm;

import android.content.Context;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzmcm.callback.ListCallback;
import com.uzmap.pkg.uzmodules.uzmcm.callback.ObjectCallback;
import com.uzmap.pkg.uzmodules.uzmcm.callback.ProgressCallback;
import com.uzmap.pkg.uzmodules.uzmcm.module.ClassManager;
import com.uzmap.pkg.uzmodules.uzmcm.module.User;
import com.uzmap.pkg.uzmodules.uzmcm.operation.Query;
import com.uzmap.pkg.uzmodules.uzmcm.storage.Storage;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * Process-wide singleton that turns script-module calls into data, user and file requests and
 * answers each one through the calling UZModuleContext. ClassManagers are kept per script-module
 * id, Query objects per query id, and one User is shared by all user calls.
 */
public class Persistent {

	private static Persistent instance;

	private Hashtable<Integer, Query> mQueryInstance;
	protected Hashtable<Integer, ClassManager> mClassManager;

	/**
	 * This one client is handed to every ClassManager and to the shared User, so config on it
	 * applies to all of them.
	 */
	protected AsyncClient mHttpClient;
	private User mGlobleTempUser;

	private Persistent(Context context, String widgetId) {
		// Storage must be loaded before any method that reads Storage.get(), such as userLogout
		// and userUpdatePassword.
		Storage.load(context);
		mHttpClient = new AsyncClient(widgetId);
		mClassManager = new Hashtable<Integer, ClassManager>();
		mQueryInstance = new Hashtable<Integer, Query>();
	}

	/**
	 * Only the first call builds the instance, so later calls ignore their context and widgetId.
	 * Use config to change the client afterwards.
	 */
	public static final Persistent get(Context context, String widgetId) {
		if (instance == null) {
			instance = new Persistent(context, widgetId);
		}
		return instance;
	}

	/**
	 * Registers a new Query under its own id and returns that id, which callers later pass back as
	 * "qid".
	 */
	protected final int createQuery() {
		return instanceQuery(null).getId();
	}

	protected final void config(String widgetId, String widgetKey, String host) {
		mHttpClient.config(widgetId, widgetKey, host);
	}

	protected final void insert(int jsModuleId, final UZModuleContext context) {
		// Every operation follows this pattern: a success returns the raw JSON string, and an
		// error is reshaped by errorBack.
		ObjectCallback callback = new ObjectCallback() {
			@Override
			public void onSuccess(String jsonObject) {
				context.success(jsonObject, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}
		};
		String className = context.optString("class");
		String insertObject = context.optString("value");
		classManagerInstance(jsModuleId).insert(className, insertObject, callback);
	}

	protected final void insertAll(int jsModuleId, final UZModuleContext context) {
		ListCallback callback = new ListCallback() {
			@Override
			public void onSuccess(String jsonArray) {
				context.success(jsonArray, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);

			}
		};
		String className = context.optString("class");
		String insertArray = context.optString("value");
		classManagerInstance(jsModuleId).insertAll(className, insertArray, callback);
	}

	protected final void deleteAll(int jsModuleId, final UZModuleContext context) {
		ObjectCallback callback = new ObjectCallback() {
			@Override
			public void onSuccess(String jsonObject) {
				context.success(jsonObject, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);

			}
		};

		String className = context.optString("class");
		String deleteFilter = context.optString("value");
		classManagerInstance(jsModuleId).deleteAll(className, deleteFilter, callback);
	}

	protected final void deleteById(int jsModuleId, final UZModuleContext context) {
		ObjectCallback callback = new ObjectCallback() {
			@Override
			public void onSuccess(String jsonObject) {
				context.success(jsonObject, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}
		};
		String className = context.optString("class");
		String objectId = context.optString("id");
		classManagerInstance(jsModuleId).deleteById(className, objectId, callback);
	}

	protected final void updateById(int jsModuleId, final UZModuleContext context) {
		ObjectCallback callback = new ObjectCallback() {
			@Override
			public void onSuccess(String jsonObject) {
				context.success(jsonObject, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}
		};
		String className = context.optString("class");
		String objectId = context.optString("id");
		String updateObject = context.optString("value");
		classManagerInstance(jsModuleId).updateById(className, objectId, updateObject, callback);
	}

	protected final void updateAll(int jsModuleId, final UZModuleContext context) {
		ObjectCallback callback = new ObjectCallback() {
			@Override
			public void onSuccess(String jsonObject) {
				context.success(jsonObject, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}
		};
		String className = context.optString("class");
		String updateFilter = context.optString("value");
		classManagerInstance(jsModuleId).updateAll(className, updateFilter, callback);
	}

	protected final void findById(int jsModuleId, final UZModuleContext context) {
		ObjectCallback callback = new ObjectCallback() {
			@Override
			public void onSuccess(String jsonObject) {
				context.success(jsonObject, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}
		};

		String className = context.optString("class");
		String objectId = context.optString("id");
		classManagerInstance(jsModuleId).findById(className, objectId, callback);
	}

	protected final void findAll(int jsModuleId, final UZModuleContext context) {
		ListCallback callback = new ListCallback() {
			@Override
			public void onSuccess(String jsonArray) {
				context.success(jsonArray, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}
		};

		String className = context.optString("class");
		// optInt gives 0 when "qid" is absent. instanceQuery(0) then creates and stores an empty
		// Query under key 0, and later absent-qid calls reuse it.
		int qid = context.optInt("qid");
		Query query = instanceQuery(qid);
		classManagerInstance(jsModuleId).findAll(className, query, callback);
	}

	public void count(int jsModuleId, final UZModuleContext context) {
		ObjectCallback callback = new ObjectCallback() {

			@Override
			public void onSuccess(String jsonData) {
				context.success(jsonData, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}

		};
		String className = context.optString("class");
		int qid = context.optInt("qid");
		Query query = null;
		// Unlike findAll, a missing or zero qid sends a null query instead of creating one.
		if (qid != 0) {
			query = instanceQuery(qid);
		}
		classManagerInstance(jsModuleId).count(className, query, callback);
	}

	public void exist(int jsModuleId, final UZModuleContext context) {
		ObjectCallback callback = new ObjectCallback() {

			@Override
			public void onSuccess(String jsonData) {
				context.success(jsonData, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}

		};
		String className = context.optString("class");
		String objectId = context.optString("id");
		classManagerInstance(jsModuleId).exist(className, objectId, callback);
	}

	public void relationFindAll(int jsModuleId, final UZModuleContext context) {
		ListCallback callback = new ListCallback() {
			@Override
			public void onSuccess(String jsonArray) {
				context.success(jsonArray, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}
		};
		String className = context.optString("class");
		String objectId = context.optString("id");
		String column = context.optString("column");

		classManagerInstance(jsModuleId).relationFindAll(className, objectId, column, callback);
	}

	public void relationInsert(int jsModuleId, final UZModuleContext context) {
		ObjectCallback callback = new ObjectCallback() {
			@Override
			public void onSuccess(String jsonObject) {
				context.success(jsonObject, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}
		};
		String className = context.optString("class");
		String objectId = context.optString("id");
		String column = context.optString("column");
		String insertObject = context.optString("value");
		classManagerInstance(jsModuleId).relationInsert(className, objectId, column, insertObject, callback);
	}

	public void relationCount(int jsModuleId, final UZModuleContext context) {
		ObjectCallback callback = new ObjectCallback() {
			@Override
			public void onSuccess(String jsonObject) {
				context.success(jsonObject, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}
		};
		String className = context.optString("class");
		String objectId = context.optString("id");
		String column = context.optString("column");
		classManagerInstance(jsModuleId).relationCount(className, objectId, column, callback);
	}

	public void relationDeleteAll(int jsModuleId, final UZModuleContext context) {
		ObjectCallback callback = new ObjectCallback() {
			@Override
			public void onSuccess(String jsonObject) {
				context.success(jsonObject, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}
		};
		String className = context.optString("class");
		String objectId = context.optString("id");
		String column = context.optString("column");
		classManagerInstance(jsModuleId).relationDeleteAll(className, objectId, column, callback);
	}

	public void relationInsertAll(int jsModuleId, final UZModuleContext context) {
		ListCallback callback = new ListCallback() {
			@Override
			public void onSuccess(String jsonArray) {
				context.success(jsonArray, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}
		};
		String className = context.optString("class");
		String objectId = context.optString("id");
		String column = context.optString("column");
		classManagerInstance(jsModuleId).relationInsertAll(className, column, objectId, callback);
	}

	public void userLogin(final UZModuleContext context) {
		ObjectCallback callback = new ObjectCallback() {
			@Override
			public void onSuccess(String jsonObject) {
				context.success(jsonObject, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}
		};
		String username = context.optString("username");
		String password = context.optString("password");
		// The shared User is created lazily, and every user call sets the current client on it
		// before use.
		if (mGlobleTempUser == null) {
			mGlobleTempUser = new User();
		}
		mGlobleTempUser.setClient(mHttpClient);
		mGlobleTempUser.login(username, password, callback);
	}

	public void userRegister(final UZModuleContext context) {
		ObjectCallback callback = new ObjectCallback() {
			@Override
			public void onSuccess(String jsonObject) {
				context.success(jsonObject, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}

		};
		String username = context.optString("username");
		String password = context.optString("password");
		String email = context.optString("email");
		if (mGlobleTempUser == null) {
			mGlobleTempUser = new User();
		}
		mGlobleTempUser.setClient(mHttpClient);
		mGlobleTempUser.register(username, password, email, callback);
	}

	public void userLogout(final UZModuleContext context) {
		String token = Storage.get().getUserAccessToken();
		// With no stored token there is nothing to log out. The call reports success with an empty
		// object and makes no request.
		if (TextUtils.isEmpty(token)) {
			JSONObject json = new JSONObject();
			context.success(json, true);
			return;
		}
		ObjectCallback callback = new ObjectCallback() {
			@Override
			public void onSuccess(String jsonObject) {
				context.success(jsonObject, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}
		};
		if (mGlobleTempUser == null) {
			mGlobleTempUser = new User();
		}
		mGlobleTempUser.setClient(mHttpClient);
		mGlobleTempUser.logout(callback);
	}

	public void userUpdatePassword(final UZModuleContext context) {
		String token = Storage.get().getUserAccessToken();
		// The "not login" 401 payload goes through success, not error, so callers must check its
		// status field.
		if (TextUtils.isEmpty(token)) {
			JSONObject json = new JSONObject();
			try {
				json.put("name", "Error");
				json.put("status", 401);
				json.put("message", "not login");
				json.put("statusCode", 401);
			} catch (Exception e) {

			}
			context.success(json, true);
			return;
		}
		ObjectCallback callback = new ObjectCallback() {
			@Override
			public void onSuccess(String jsonObject) {
				context.success(jsonObject, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}
		};
		String password = context.optString("password");
		if (mGlobleTempUser == null) {
			mGlobleTempUser = new User();
		}
		mGlobleTempUser = new User();
		mGlobleTempUser.setClient(mHttpClient);
		mGlobleTempUser.updatePassword(password, callback);
	}

	public void requestSmsCode(final UZModuleContext context) {
		ObjectCallback callback = new ObjectCallback() {
			@Override
			public void onSuccess(String jsonObject) {
				context.success(jsonObject, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}
		};
		String phoneNumber = context.optString("phoneNumber");
		String captcha = context.optString("captcha");
		String captchaId = context.optString("captchaId");
		if (mGlobleTempUser == null) {
			mGlobleTempUser = new User();
		}
		mGlobleTempUser.setClient(mHttpClient);
		mGlobleTempUser.requestSmsCode(phoneNumber, captcha, captchaId, callback);
	}

	public void verifySmsCode(final UZModuleContext context) {
		ObjectCallback callback = new ObjectCallback() {

			@Override
			public void onSuccess(String jsonObject) {
				context.success(jsonObject, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}

		};
		String phoneNumber = context.optString("phoneNumber");
		String smsCode = context.optString("smsCode");
		if (mGlobleTempUser == null) {
			mGlobleTempUser = new User();
		}
		mGlobleTempUser.setClient(mHttpClient);
		mGlobleTempUser.verifySmsCode(phoneNumber, smsCode, callback);
	}

	public void captcha(final UZModuleContext context) {
		ObjectCallback callback = new ObjectCallback() {

			@Override
			public void onSuccess(String jsonObject) {
				context.success(jsonObject, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}

		};
		String captchaId = context.optString("captchaId");
		if (mGlobleTempUser == null) {
			mGlobleTempUser = new User();
		}
		mGlobleTempUser.setClient(mHttpClient);
		mGlobleTempUser.captcha(captchaId, callback);

	}

	public void updatePasswordByPhoneNumber(final UZModuleContext context) {
		ObjectCallback callback = new ObjectCallback() {
			@Override
			public void onSuccess(String jsonObject) {
				context.success(jsonObject, true, true);
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}
		};
		String phoneNumber = context.optString("phoneNumber");
		String smsCode = context.optString("smsCode");
		String username = context.optString("username");
		String password = context.optString("password");
		if (mGlobleTempUser == null) {
			mGlobleTempUser = new User();
		}
		mGlobleTempUser.setClient(mHttpClient);
		mGlobleTempUser.updatePasswordByPhoneNumber(phoneNumber, smsCode, username, password, callback);
	}

	public void uploadFile(int jsModuleId, String objectId, String filename, String fileurl, final JSONObject values,
			final boolean report, final UZModuleContext context) {
		ProgressCallback callback = new ProgressCallback() {
			@Override
			public void onProgressChanged(int progress, JSONObject result) {
				// 0 means still in progress; anything else is the final result
				if (progress == 0) {
					if (!report) {
						return;
					}
					context.success(result, false);
				} else {
					if (!report) {
						// Without report only the "body" object is returned. If it is missing,
						// optJSONObject yields null and null is passed on.
						result = result.optJSONObject("body");
					} else {
						// With report the full result is returned minus its "msg" and "statusCode"
						// fields.
						result.remove("msg");
						result.remove("statusCode");
					}
					context.success(result, true);
				}
			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}

			@Override
			public void onSuccess(String jsonObject) {
				context.success(jsonObject, true, true);
			}
		};
		classManagerInstance(jsModuleId).upload(objectId, filename, fileurl, values, report, callback);
	}

	public void downloadFile(final int jsModuleId, final String objectId, final String fileurl, final String savePath, final String defaultSavePath,
			final boolean report, final UZModuleContext context) {
		// When an objectId is given, fileurl is ignored and the url is read from that id's record
		// in the "file" class.
		if (!TextUtils.isEmpty(objectId)) {
			// resolve the file entity first to obtain its download url
			ObjectCallback callback = new ObjectCallback() {
				@Override
				public void onSuccess(String res) {

					String url = null;
					try {
						JSONObject json = new JSONObject(res);
						// url stays null both when the response is not JSON and when it has no
						// "url" field.
						url = json.optString("url", null);
					} catch (Exception e) {

					}
					if (url != null) {
						download(jsModuleId, objectId, url, savePath, defaultSavePath, report, context);
					} else {
						// With no usable url, the lookup response itself is returned as success
						// and nothing is downloaded.
						context.success(res, true, true);
					}
				}

				@Override
				public void onError(String msg) {
					errorBack(context, msg);
				}
			};
			classManagerInstance(jsModuleId).findById("file", objectId, callback);
		} else {
			download(jsModuleId, objectId, fileurl, savePath, defaultSavePath, report, context);
		}
	}

	private void download(int jsModuleId, String objectId, String fileurl, String savePath, String defaultSavePath,
			final boolean report, final UZModuleContext context) {
		ProgressCallback callback = new ProgressCallback() {

			@Override
			public void onProgressChanged(int progress, JSONObject result) {
				// Unlike upload, the final download result is forwarded unchanged.
				if (progress == 0) {
					if (!report) {
						return;
					}
					context.success(result, false);
				} else {
					context.success(result, true);
				}

			}

			@Override
			public void onError(String msg) {
				errorBack(context, msg);
			}

			@Override
			public void onSuccess(String jsonObject) {
				context.success(jsonObject, true, true);
			}

		};
		classManagerInstance(jsModuleId).download(objectId, fileurl, savePath, defaultSavePath, report, callback);
	}

	/**
	 * Creates the ClassManager for a script-module id on first use. All managers share
	 * mHttpClient.
	 */
	protected final ClassManager classManagerInstance(int jsModuleId) {
		ClassManager cManager = mClassManager.get(jsModuleId);
		if (cManager == null) {
			cManager = new ClassManager(mHttpClient);
			mClassManager.put(jsModuleId, cManager);
		}
		return cManager;
	}

	protected final void removeClassManager(int jsModuleId) {
		mClassManager.remove(jsModuleId);
	}

	protected final void onJsModuleDestroy(int jsModuleId) {
		// classManagerInstance never returns null here. For an id with no manager, a fresh one is
		// created, destroyed and removed at once.
		ClassManager cManager = classManagerInstance(jsModuleId);
		if (cManager != null) {
			cManager.destroy();
		}
		removeClassManager(jsModuleId);
	}

	/**
	 * A null qid creates a Query registered under its own id. An unknown qid creates a Query
	 * stored under that qid, so repeated calls with the same qid share one object.
	 */
	public Query instanceQuery(Integer qid) {
		Query clazz = null;
		if (qid == null) {
			clazz = new Query();
			mQueryInstance.put(clazz.getId(), clazz);
			return clazz;
		}
		clazz = mQueryInstance.get(qid);
		if (clazz == null) {
			clazz = new Query();
			mQueryInstance.put(qid, clazz);
		}
		return clazz;
	}

	/**
	 * A null list is a no-op and ids not present are skipped. A null element throws
	 * NullPointerException, because Hashtable rejects null keys.
	 */
	protected final void destroyQuerys(List<Integer> qids) {
		if (qids != null) {
			for (Integer i : qids) {
				mQueryInstance.remove(i);
			}
		} else {
			return;
		}
	}

	/**
	 * Turns an error message into the object passed to the error callback. If msg is JSON with an
	 * "error" object, that object is used as is.
	 */
	private void errorBack(UZModuleContext jsCallback, String msg) {
		JSONObject eInfo = null;
		try {
			JSONObject error = new JSONObject(msg);
			eInfo = error.optJSONObject("error");
		} catch (Exception e) {

		}
		// Otherwise, when msg is not JSON or has no "error" object, it is wrapped as {"status": 0,
		// "msg": msg}.
		if (eInfo == null) {
			try {
				eInfo = new JSONObject();
				eInfo.put("status", 0);
				eInfo.put("msg", msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		jsCallback.error(null, eInfo, true);
	}
}
