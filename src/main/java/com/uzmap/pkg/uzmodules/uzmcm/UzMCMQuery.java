/*
 * Lets JavaScript build queries held by the widget's Persistent, each known by an integer qid.
 * createQuery asks Persistent for a new query, answers JS with {"status": 1, "qid": n} and records
 * n in mQueryIds. Every other method reads "qid", looks the query up through getQuery and adds an
 * order, paging value, field selection or where-condition to it. A qid that yields no query makes
 * the call do nothing, and the builder methods send no callback. So createQuery must run before
 * any call that uses its qid, and onClean destroys the recorded queries when the module is
 * cleaned.
 */
package com.uzmap.pkg.uzmodules.uzmcm;

import android.text.TextUtils;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzmcm.operation.Query;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UzMCMQuery extends UZModule {

	/**
	 * Fetched on first use from Persistent.get for this widget's id, then reused by every method.
	 */
	private Persistent mPersistent;
	/**
	 * Ids of queries made through this instance; null until the first createQuery, emptied again
	 * by onClean.
	 */
	private List<Integer> mQueryIds;

	public UzMCMQuery(UZWebView webView) {
		super(webView);
	}

	private void checkPersistent() {
		if (mPersistent == null) {
			mPersistent = Persistent.get(context(), getWidgetInfo().id);
		}
	}

	/**
	 * Makes sure Persistent exists before the lookup, so a builder call works even when it is the
	 * first call made on this module; callers treat a null result as an unknown qid and skip the
	 * change.
	 */
	private Query getQuery(int qid) {
		checkPersistent();
		return mPersistent.instanceQuery(qid);
	}

	@UzJavascriptMethod
	public void jsmethod_asc(final UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.asc(moduleContext.optString("column"));
		}
	}

	@UzJavascriptMethod
	public void jsmethod_createQuery(UZModuleContext moduleContext) {
		checkPersistent();
		int qid = mPersistent.createQuery();
		// The reply is built and sent before the id is recorded; if building the JSON throws, JS
		// gets no qid, yet the id is still recorded below and destroyed in onClean.
		try {
			JSONObject json = new JSONObject();
			json.put("status", 1);
			json.put("qid", qid);
			moduleContext.success(json, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//此处记录一下已经创建的查询对象id，当前Module销毁时一起销毁。
		if (mQueryIds == null) {
			mQueryIds = new ArrayList<Integer>();
		}
		mQueryIds.add(qid);
	}

	@UzJavascriptMethod
	public void jsmethod_desc(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.desc(moduleContext.optString("column"));
		}
	}

	/**
	 * Excludes each field named in the "value" array. A missing array counts as empty and empty
	 * strings are skipped, so ["a", "", "b"] calls whereNotField for "a" and "b" only.
	 */
	@UzJavascriptMethod
	public void jsmethod_exceptFields(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			JSONArray ja = moduleContext.optJSONArray("value");
			int count = ja != null ? ja.length() : 0;
			for (int i = 0; i < count; i++) {
				String field = ja.optString(i);
				if (!TextUtils.isEmpty(field)) {
					query.whereNotField(field);
				}
			}
		}
	}

	@UzJavascriptMethod
	public void jsmethod_include(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.whereInclude(moduleContext.optString("column"));
		}
	}

	/**
	 * Mirror of exceptFields using whereField: each non-empty name in "value" is selected, so
	 * ["name", ""] selects only "name".
	 */
	@UzJavascriptMethod
	public void jsmethod_justFields(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			JSONArray ja = moduleContext.optJSONArray("value");
			int count = ja != null ? ja.length() : 0;
			for (int i = 0; i < count; i++) {
				String field = ja.optString(i);
				if (!TextUtils.isEmpty(field)) {
					query.whereField(field);
				}
			}
		}
	}

	@UzJavascriptMethod
	public void jsmethod_limit(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.limit(moduleContext.optInt("value"));
		}
	}

	@Override
	protected void onClean() {
		// Runs only if this instance ever fetched Persistent and created a query. Clearing the
		// list afterwards keeps a second onClean from destroying the same ids again.
		if (mPersistent != null && mQueryIds != null) {
			mPersistent.destroyQuerys(mQueryIds);
			mQueryIds.clear();
		}
	}

	/**
	 * Resets only the Query's own state; the qid stays registered with Persistent and in
	 * mQueryIds.
	 */
	@UzJavascriptMethod
	public void jsmethod_reset(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.reset();
		}
	}

	@UzJavascriptMethod
	public void jsmethod_skip(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.skip(moduleContext.optInt("value"));
		}
	}

	/**
	 * The whole "value" is passed as one string, and reading the two bounds from it is left to
	 * Query.whereBetween.
	 */
	@UzJavascriptMethod
	public void jsmethod_whereBetween(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.whereBetween(moduleContext.optString("column"), moduleContext.optString("value"));
		}
	}

	@UzJavascriptMethod
	public void jsmethod_whereContain(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.whereContain(moduleContext.optString("column"), moduleContext.optString("value"));
		}
	}

	/**
	 * Accepts "value" either as a JSON array or as a single string, and picks the path by which of
	 * the two it finds.
	 */
	@UzJavascriptMethod
	public void jsmethod_whereContainAll(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			String column = moduleContext.optString("column");
			JSONArray ja = moduleContext.optJSONArray("value");
			// Array form: each non-empty entry adds its own whereContain on the same column, so
			// ["a", "", "b"] becomes whereContain(column, "a") and then whereContain(column, "b").
			if (ja != null) {
				int len = ja.length();
				for (int i = 0; i < len; i++) {
					String value = ja.optString(i);
					if (!TextUtils.isEmpty(value)) {
						query.whereContain(column, value);
					}
				}
			} else {
				// Non-array form hands the raw string to whereContainAll unchanged.
				query.whereContainAll(column, moduleContext.optString("value"));
			}
		}
	}

	@UzJavascriptMethod
	public void jsmethod_whereEndWith(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.whereEndWith(moduleContext.optString("column"), moduleContext.optString("value"));
		}
	}

	@UzJavascriptMethod
	public void jsmethod_whereEqual(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.whereEqual(moduleContext.optString("column"), moduleContext.optString("value"));
		}
	}

	@UzJavascriptMethod
	public void jsmethod_whereExist(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.whereExist(moduleContext.optString("column"));
		}
	}

	@UzJavascriptMethod
	public void jsmethod_whereGreaterThan(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.whereGreaterThan(moduleContext.optString("column"), moduleContext.optString("value"));
		}
	}

	@UzJavascriptMethod
	public void jsmethod_whereGreaterThanOrEqual(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.whereGreaterThanOrEqual(moduleContext.optString("column"), moduleContext.optString("value"));
		}
	}

	@UzJavascriptMethod
	public void jsmethod_whereLessThan(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.whereLessThan(moduleContext.optString("column"), moduleContext.optString("value"));
		}
	}

	@UzJavascriptMethod
	public void jsmethod_whereLessThanOrEqual(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.whereLessThanOrEqual(moduleContext.optString("column"), moduleContext.optString("value"));
		}
	}

	@UzJavascriptMethod
	public void jsmethod_whereLike(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.whereLike(moduleContext.optString("column"), moduleContext.optString("value"));
		}
	}

	@UzJavascriptMethod
	public void jsmethod_whereNotContain(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.whereNotContain(moduleContext.optString("column"), moduleContext.optString("value"));
		}
	}

	@UzJavascriptMethod
	public void jsmethod_whereNotEqual(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.whereNotEqual(moduleContext.optString("column"), moduleContext.optString("value"));
		}
	}

	@UzJavascriptMethod
	public void jsmethod_whereNotExist(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.whereNotExist(moduleContext.optString("column"));
		}
	}

	@UzJavascriptMethod
	public void jsmethod_whereStartWith(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.whereStartWith(moduleContext.optString("column"), moduleContext.optString("value"));
		}
	}

	/**
	 * Like the other single-value conditions, passes column and value on as strings without
	 * checking either of them here.
	 */
	@UzJavascriptMethod
	public void jsmethod_whereUnLike(UZModuleContext moduleContext) {
		Query query = getQuery(moduleContext.optInt("qid"));
		if (query != null) {
			query.whereUnLike(moduleContext.optString("column"), moduleContext.optString("value"));
		}
	}
}
