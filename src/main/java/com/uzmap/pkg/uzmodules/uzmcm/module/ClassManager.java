/*
 * Turns each data-server operation into a VirtualClass of path and body and hands it to
 * AsyncClient together with a listener. Every request is recorded in mRunning from the moment its
 * listener is built until its result arrives, and destroy aborts whatever is left. Plain requests
 * answer an ObjectCallback or a ListCallback with the raw text. Uploads and downloads use
 * Transfer, which forwards progress and builds one final JSON answer.
 */
package com.uzmap.pkg.uzmodules.uzmcm.module;

import com.uzmap.pkg.uzkit.fineHttp.ProgressListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.fineHttp.Response;
import com.uzmap.pkg.uzmodules.uzmcm.AsyncClient;
import com.uzmap.pkg.uzmodules.uzmcm.callback.ListCallback;
import com.uzmap.pkg.uzmodules.uzmcm.callback.ObjectCallback;
import com.uzmap.pkg.uzmodules.uzmcm.callback.ProgressCallback;
import com.uzmap.pkg.uzmodules.uzmcm.operation.Query;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One module's requests on the data server's classes, over the shared AsyncClient. Paths under
 * the api root: "class" (POST an object or an array of them, PUT an array of objects with their
 * ids, DELETE an array of ids, GET with ?filter=), "class/count?where=", "class/id" (GET, PUT,
 * DELETE), "class/id/exists", and an object's relation column "class/id/column" (POST, GET,
 * DELETE) with "class/id/column/count". Files go to "file" as multipart. destroy cancels what is
 * still running; a cancelled request calls nobody back.
 */
public class ClassManager {

	private AsyncClient mClient;
	/**
	 * Requests sent but not yet answered; used only by destroy to know what to abort.
	 */
	private final List<VirtualClass> mRunning = new ArrayList<VirtualClass>();

	public ClassManager(AsyncClient client) {
		mClient = client;
	}

	public void insert(String className, String data, ObjectCallback callback) {
		VirtualClass vc = new VirtualClass(className, data);
		mClient.requestPost(vc, answer(vc, callback, null));
	}

	public void insertAll(String className, String dataArr, ListCallback callback) {
		VirtualClass vc = new VirtualClass(className, dataArr);
		mClient.requestPost(vc, answer(vc, null, callback));
	}

	public void updateById(String className, String objectId, String data, ObjectCallback callback) {
		// A PUT on class/objectId: ("news", "5a") targets news/5a, with data as the body.
		VirtualClass vc = new VirtualClass(className + "/" + objectId, data);
		mClient.requestPut(vc, answer(vc, callback, null));
	}

	/**
	 * dataArr: a JSON array of objects, each with its "id".
	 */
	public void updateAll(String className, String dataArr, ObjectCallback callback) {
		VirtualClass vc = new VirtualClass(className, dataArr);
		mClient.requestPut(vc, answer(vc, callback, null));
	}

	/**
	 * data: {column: step}; the server adds each step to the column.
	 */
	public void increment(String className, String objectId, String data, ObjectCallback callback) {
		// Wraps the steps: {"views":1} becomes {"$inc":{"views":1}}. data must already be JSON
		// object text, since it is pasted in as is.
		String value = "{\"$inc\":" + data + "}";
		VirtualClass vc = new VirtualClass(className + "/" + objectId, value);
		mClient.requestPut(vc, answer(vc, callback, null));
	}

	public void deleteById(String className, String objectId, ObjectCallback callback) {
		VirtualClass vc = new VirtualClass(className + "/" + objectId, null);
		mClient.requestDelete(vc, answer(vc, callback, null));
	}

	/**
	 * ids: a JSON array of object ids.
	 */
	public void deleteAll(String className, String ids, ObjectCallback callback) {
		// The ids array goes as the DELETE body, on the class path itself.
		VirtualClass vc = new VirtualClass(className, ids);
		mClient.requestDelete(vc, answer(vc, callback, null));
	}

	public void findById(String className, String objectId, ObjectCallback callback) {
		VirtualClass vc = new VirtualClass(className + "/" + objectId, null);
		mClient.requestGet(vc, answer(vc, callback, null));
	}

	public void findAll(String className, Query query, ListCallback callback) {
		// The whole filter JSON is URL-encoded into one query parameter, so braces and quotes
		// survive in the url; query must not be null here, unlike in count.
		VirtualClass vc = new VirtualClass(className, "filter=" + encode(query.toFilter()));
		mClient.requestGet(vc, answer(vc, null, callback));
	}

	/**
	 * A null query counts every object of the class.
	 */
	public void count(String className, Query query, ObjectCallback callback) {
		// Only the where part is sent, so the query's order, limit, skip and fields play no part
		// in counting.
		String value = query != null ? "where=" + encode(query.toWhere()) : null;
		VirtualClass vc = new VirtualClass(className + "/count", value);
		mClient.requestGet(vc, answer(vc, callback, null));
	}

	public void exist(String className, String objectId, ObjectCallback callback) {
		VirtualClass vc = new VirtualClass(className + "/" + objectId + "/exists", null);
		mClient.requestGet(vc, answer(vc, callback, null));
	}

	public void relationInsert(String className, String objectId, String column, String data,
			ObjectCallback callback) {
		VirtualClass vc = new VirtualClass(className + "/" + objectId + "/" + column, data);
		mClient.requestPost(vc, answer(vc, callback, null));
	}

	public void relationInsertAll(String className, String column, String objectId, String dataArr,
			ListCallback callback) {
		// The parameters come as column then objectId, unlike relationInsert, but the path is
		// built in the same class/objectId/column order.
		VirtualClass vc = new VirtualClass(className + "/" + objectId + "/" + column, dataArr);
		mClient.requestPost(vc, answer(vc, null, callback));
	}

	public void relationFindAll(String className, String objectId, String column, ListCallback callback) {
		VirtualClass vc = new VirtualClass(className + "/" + objectId + "/" + column, null);
		mClient.requestGet(vc, answer(vc, null, callback));
	}

	public void relationCount(String className, String objectId, String column, ObjectCallback callback) {
		VirtualClass vc = new VirtualClass(className + "/" + objectId + "/" + column + "/count", null);
		mClient.requestGet(vc, answer(vc, callback, null));
	}

	public void relationDeleteAll(String className, String objectId, String column, ObjectCallback callback) {
		VirtualClass vc = new VirtualClass(className + "/" + objectId + "/" + column, null);
		mClient.requestDelete(vc, answer(vc, callback, null));
	}

	/**
	 * Sends the local file at path as the part "file", with "name" and each of values as form
	 * fields, to "file" (a new file object) or "file/objectId" (new content for that one). The
	 * final answer is {"percent": 100, "statusCode": n, "msg": "", "body": the file object}.
	 */
	public void upload(String objectId, final String name, final String path, final JSONObject values,
			final boolean report, final ProgressCallback callback) {
		String uri = objectId != null ? "file/" + objectId : "file";
		// An anonymous VirtualClass supplies the multipart parts in onRequestConfig, which runs
		// after AsyncClient's own setup.
		final VirtualClass vc = new VirtualClass(uri, null) {
			@Override
			public void onRequestConfig(RequestParam param) {
				param.setRqFile("file", path);
				param.setRqValue("name", name);
				if (values != null) {
					java.util.Iterator<String> keys = values.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						// optString turns every value into text, so numbers and booleans arrive as
						// strings and a nested object arrives as its JSON text.
						param.setRqValue(key, values.optString(key));
					}
				}
				// Without report no type 0 events come, only the final answer.
				param.setWillReportProgress(report);
			}
		};
		mClient.requestPost(vc, new Transfer(vc, callback) {
			@Override
			void done(Response response) throws Exception {
				JSONObject result = new JSONObject();
				result.put("percent", 100);
				result.put("statusCode", response.statusCode);
				result.put("msg", "");
				// The body must be a JSON object; if it is not, the exception reaches
				// Transfer.onResult and onError gets the raw content.
				result.put("body", new JSONObject(response.content));
				callback.onProgressChanged(1, result);
			}
		});
	}

	/**
	 * Saves url's body to savePath, or under tempCacheDir by the name the server gives. The final
	 * answer is {"percent": 100, "savePath": ..., "contentType": ...}.
	 */
	public void download(String objectId, String url, final String savePath, final String tempCacheDir,
			final boolean report, final ProgressCallback callback) {
		final VirtualClass vc = new VirtualClass(url, null) {
			@Override
			public void onRequestConfig(RequestParam param) {
				param.setSavePath(savePath);
				param.setDefaultSavePath(tempCacheDir);
				param.setWillReportProgress(report);
			}
		};
		mClient.requestDownload(vc, new Transfer(vc, callback) {
			@Override
			void done(Response response) throws Exception {
				// saved holds the data of the last type 1 progress event. If none came, it is
				// still the empty object made with the Transfer, so the answer is just {"percent":
				// 100}.
				saved.put("percent", 100);
				callback.onProgressChanged(1, saved);
			}
		});
	}

	/**
	 * Cancels every request of this manager still running.
	 */
	public void destroy() {
		// A copy is iterated, so the loop is not disturbed if mRunning changes while abort runs.
		for (VirtualClass vc : new ArrayList<VirtualClass>(mRunning)) {
			mClient.abort(vc);
		}
		mRunning.clear();
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	private RequestListener answer(final VirtualClass vc, final ObjectCallback object, final ListCallback list) {
		// Recorded before the request is handed to AsyncClient, since this argument is built
		// first, so destroy can abort it at any point before it is answered.
		mRunning.add(vc);
		return new RequestListener() {
			@Override
			public void onResult(Response response) {
				// Removed first, so a callback that calls destroy does not abort this finished
				// request.
				mRunning.remove(vc);
				if (response.success()) {
					// Every caller passes exactly one of object and list; a non-null object takes
					// precedence.
					if (object != null) {
						object.onSuccess(response.content);
					} else {
						list.onSuccess(response.content);
					}
				} else {
					if (object != null) {
						object.onError(response.error);
					} else {
						list.onError(response.error);
					}
				}
			}
		};
	}

	/**
	 * Passes on progress (type 0) and turns a finished transfer into the callback's final answer.
	 */
	private abstract class Transfer implements RequestListener, ProgressListener {

		final VirtualClass vc;
		final ProgressCallback callback;
		/**
		 * Replaced by the data of a type 1 progress event; read by download's done.
		 */
		JSONObject saved = new JSONObject();

		Transfer(VirtualClass vc, ProgressCallback callback) {
			this.vc = vc;
			this.callback = callback;
			mRunning.add(vc);
		}

		abstract void done(Response response) throws Exception;

		@Override
		public void onProgress(int type, JSONObject data) {
			// Type 0 is a running percentage and goes straight to the page; type 1 is held for
			// done; any other type is dropped.
			if (type == 0) {
				callback.onProgressChanged(0, data);
			} else if (type == 1) {
				saved = data;
			}
		}

		@Override
		public void onResult(Response response) {
			mRunning.remove(vc);
			// A failed transfer never calls done, so no final answer with percent 100 is sent.
			if (!response.success()) {
				callback.onError(response.error);
				return;
			}
			try {
				done(response);
			} catch (Exception e) {
				// Any exception from done, such as one from a body that does not parse, becomes
				// onError with the raw content; String.valueOf gives "null" when there is none.
				callback.onError(String.valueOf(response.content));
			}
		}
	}
}
