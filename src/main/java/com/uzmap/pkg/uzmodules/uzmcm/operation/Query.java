/*
 * Builds up conditions in JSON containers and turns them into text on demand: toFilter for findAll
 * and toWhere for count. Each where-style call goes through ops, which creates the column's
 * operator object on first use. The value is then either replaced, by where, or appended to an
 * array, by add. Calls may come in any order, and reset empties everything for reuse.
 */
package com.uzmap.pkg.uzmodules.uzmcm.operation;

import com.uzmap.pkg.uzmodules.uzmcm.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A query on a class, built up call by call and sent with findAll as
 * {"where": {column: {op: value}}, "order": ["column ASC"], "limit": n, "skip": n,
 * "fields": {column: true|false}, "include": [column]} (count sends the where part alone).
 * Ops: eq, neq, gt, gte, lt, lte, between [a, b], like and nlike (a pattern where % stands for
 * any text), all (an array column holds each value), nin (it holds none of them), exists.
 * Values go as the page gave them, as text; the server compares numbers as numbers. A second
 * condition of the same op on a column replaces the first, except all and nin, which add up.
 */
public class Query {

	/**
	 * Counts the Query objects made in this process, giving each a distinct id from 1 upward.
	 */
	private static int sCount = 0;

	private final int mId;
	private JSONObject mWhere;
	private JSONArray mOrder;
	private JSONObject mFields;
	private JSONArray mInclude;
	private int mLimit;
	private int mSkip;

	public Query() {
		sCount++;
		mId = sCount;
		reset();
	}

	public int getId() {
		return mId;
	}

	/**
	 * Back to no conditions, no order, no field choice and the default limit.
	 */
	public void reset() {
		mWhere = new JSONObject();
		mOrder = new JSONArray();
		mFields = new JSONObject();
		mInclude = new JSONArray();
		mLimit = Constants.DEFAULT_LIMIT;
		mSkip = 0;
	}

	/**
	 * Ordering a column again moves it to the end, with the new direction.
	 */
	public void asc(String column) {
		order(column, " ASC");
	}

	public void desc(String column) {
		order(column, " DESC");
	}

	private void order(String column, String direction) {
		// Walks backwards so that removing an entry does not shift the ones still to be checked.
		// For example, [a ASC, b DESC] followed by asc("a") gives [b DESC, a ASC].
		for (int i = mOrder.length() - 1; i >= 0; i--) {
			String entry = mOrder.optString(i);
			if (entry.equals(column + " ASC") || entry.equals(column + " DESC")) {
				mOrder.remove(i);
			}
		}
		mOrder.put(column + direction);
	}

	/**
	 * 0 or less: no limit.
	 */
	public void limit(int limit) {
		mLimit = limit;
	}

	public void skip(int skip) {
		mSkip = skip;
	}

	public void whereField(String column) {
		// Fields marked true are kept in answers and those marked false are left out; naming the
		// same column twice keeps the last choice.
		put(mFields, column, true);
	}

	public void whereNotField(String column) {
		put(mFields, column, false);
	}

	public void whereInclude(String column) {
		// Appended as is, so including a column twice lists it twice.
		mInclude.put(column);
	}

	public void whereEqual(String column, String value) {
		where(column, "eq", value);
	}

	public void whereNotEqual(String column, String value) {
		where(column, "neq", value);
	}

	public void whereGreaterThan(String column, String value) {
		where(column, "gt", value);
	}

	public void whereGreaterThanOrEqual(String column, String value) {
		where(column, "gte", value);
	}

	public void whereLessThan(String column, String value) {
		where(column, "lt", value);
	}

	public void whereLessThanOrEqual(String column, String value) {
		where(column, "lte", value);
	}

	/**
	 * The range is a JSON array [from, to], or "from,to".
	 */
	public void whereBetween(String column, String value) {
		JSONArray range;
		try {
			// A JSON array is taken whole, with numbers staying numbers: "[1,5]" gives [1,5]. "1,
			// 5" fails to parse and is split into ["1","5"].
			range = new JSONArray(value);
		} catch (Exception e) {
			range = new JSONArray();
			for (String bound : value.split(",")) {
				range.put(bound.trim());
			}
		}
		where(column, "between", range);
	}

	/**
	 * Wraps the value in %: whereLike("name", "ab") gives {"name":{"like":"%ab%"}}, and a % inside
	 * the value keeps its wildcard meaning.
	 */
	public void whereLike(String column, String value) {
		where(column, "like", "%" + value + "%");
	}

	public void whereUnLike(String column, String value) {
		where(column, "nlike", "%" + value + "%");
	}

	/**
	 * whereStartWith and whereEndWith share the like op with whereLike, so on one column the last
	 * of these three calls wins.
	 */
	public void whereStartWith(String column, String value) {
		where(column, "like", value + "%");
	}

	public void whereEndWith(String column, String value) {
		where(column, "like", "%" + value);
	}

	public void whereContain(String column, String value) {
		// Two calls with "a" and then "b" give {"all":["a","b"]}.
		add(column, "all", value);
	}

	/**
	 * The values are a JSON array, or one value.
	 */
	public void whereContainAll(String column, String value) {
		try {
			// A JSON array adds each element as text; any other value, such as "a", fails to parse
			// and is added whole.
			JSONArray values = new JSONArray(value);
			for (int i = 0; i < values.length(); i++) {
				add(column, "all", values.optString(i));
			}
		} catch (Exception e) {
			add(column, "all", value);
		}
	}

	public void whereNotContain(String column, String value) {
		add(column, "nin", value);
	}

	public void whereExist(String column) {
		where(column, "exists", true);
	}

	public void whereNotExist(String column) {
		where(column, "exists", false);
	}

	private JSONObject ops(String column) {
		JSONObject ops = mWhere.optJSONObject(column);
		if (ops == null) {
			ops = new JSONObject();
			put(mWhere, column, ops);
		}
		return ops;
	}

	private void where(String column, String op, Object value) {
		put(ops(column), op, value);
	}

	private void add(String column, String op, String value) {
		JSONObject ops = ops(column);
		JSONArray values = ops.optJSONArray(op);
		if (values == null) {
			values = new JSONArray();
			put(ops, op, values);
		}
		values.put(value);
	}

	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The where part alone, as count sends it.
	 */
	public String toWhere() {
		return mWhere.toString();
	}

	public String toFilter() {
		JSONObject filter = new JSONObject();
		// where is always sent, as {} when no condition was set.
		put(filter, "where", mWhere);
		if (mOrder.length() > 0) {
			put(filter, "order", mOrder);
		}
		// A limit of 0 or less leaves the key out, as does a skip of 0.
		if (mLimit > 0) {
			put(filter, "limit", mLimit);
		}
		if (mSkip > 0) {
			put(filter, "skip", mSkip);
		}
		if (mFields.length() > 0) {
			put(filter, "fields", mFields);
		}
		if (mInclude.length() > 0) {
			put(filter, "include", mInclude);
		}
		return filter.toString();
	}
}
