/*
 * Parses a bridge call's JSON into its argument object and callback id, offers typed readers over
 * the arguments, and answers by evaluating script built by JsCallBuilder in the same web view.
 * Every answer goes through send, which drops it when the id is not positive, so a call without
 * cbId never reaches the page. Subclasses call parseArguments themselves, because this constructor
 * does not.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.web.bridge.JsCallBuilder;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One call from page script: its arguments, and the callback that answers the page. The page
 * sends {"arg": {...}, "cbId": n} (BridgeScript's $e); with no cbId there is nobody to answer.
 */
public class UZModuleContext {

    /**
     * Never null: it starts empty and stays empty on absent, malformed or non-object input.
     */
    protected JSONObject mArgs;
    /**
     * This is 0 when absent or unparsable; any value above 0 lets answers through.
     */
    protected int mCbId;
    protected UZWebView mWebView;

    public UZModuleContext(String param, UZWebView webView) {
        mWebView = webView;
        mArgs = new JSONObject();
        if (param != null && param.length() > 0) {
            try {
                JSONObject op = new JSONObject(param);
                mCbId = op.optInt("cbId", 0);
                Object arg = op.opt("arg");
                // An arg that is an array, text or missing leaves the arguments empty, though the
                // cbId still counts.
                if (arg instanceof JSONObject) {
                    mArgs = (JSONObject) arg;
                }
            } catch (Exception e) {
                // A param that is not JSON keeps cbId at 0, because the parse failed before it was
                // read.
                mArgs = new JSONObject();
            }
        }
    }

    /**
     * Called by subclasses that read their fields from the arguments.
     */
    protected void parseArguments() {
    }

    public boolean empty() {
        return mArgs.length() == 0;
    }

    public boolean isNull(String name) {
        return mArgs.isNull(name);
    }

    public String optString(String name) {
        return optString(name, "");
    }

    public String optString(String name, String defaultValue) {
        // Missing keys and JSON null both give the default, so {"a": null} read with
        // optString("a") gives "".
        if (mArgs.isNull(name)) {
            return defaultValue;
        }
        return mArgs.optString(name, defaultValue);
    }

    public int optInt(String name) {
        return mArgs.optInt(name);
    }

    public int optInt(String name, int defaultValue) {
        return mArgs.optInt(name, defaultValue);
    }

    public long optLong(String name) {
        return mArgs.optLong(name);
    }

    public long optLong(String name, long defaultValue) {
        return mArgs.optLong(name, defaultValue);
    }

    /**
     * Without a default, org.json gives NaN for a missing or non-numeric value, while optInt and
     * optLong give 0.
     */
    public double optDouble(String name) {
        return mArgs.optDouble(name);
    }

    public double optDouble(String name, double defaultValue) {
        return mArgs.optDouble(name, defaultValue);
    }

    public boolean optBoolean(String name) {
        return mArgs.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean defaultValue) {
        return mArgs.optBoolean(name, defaultValue);
    }

    public JSONObject optJSONObject(String name) {
        return mArgs.optJSONObject(name);
    }

    public JSONArray optJSONArray(String name) {
        return mArgs.optJSONArray(name);
    }

    public Object opt(String name) {
        return mArgs.opt(name);
    }

    /**
     * Returns the live object, not a copy; changes made through it show in later reads.
     */
    public JSONObject get() {
        return mArgs;
    }

    public Context getContext() {
        return mWebView.getContext();
    }

    public UZWebView getWebView() {
        return mWebView;
    }

    public String makeRealPath(String url) {
        return UZUtility.makeRealPath(url, mWebView.getWidgetInfo());
    }

    private void send(String script) {
        // A non-positive id or no web view drops the answer silently.
        if (mCbId > 0 && mWebView != null) {
            mWebView.evaluateScript(script);
        }
    }

    /**
     * Answers the page with ret; del false keeps the page's callback for later answers.
     */
    public void success(JSONObject ret, boolean del) {
        send(JsCallBuilder.buildJsonCall(ret, mCbId, del));
    }

    public void success(JSONObject ret, boolean isJson, boolean del) {
        // A null object passes null text on to buildExecCall.
        success(ret != null ? ret.toString() : null, isJson, del);
    }

    /**
     * A text answer; isJson parses it on the page, else the page gets it as a string.
     */
    public void success(String ret, boolean isJson, boolean del) {
        send(JsCallBuilder.buildExecCall(ret, mCbId, isJson, del));
    }

    public void error(JSONObject ret, JSONObject err, boolean del) {
        send(JsCallBuilder.buildDualCall(ret, err, mCbId, del));
    }
}
