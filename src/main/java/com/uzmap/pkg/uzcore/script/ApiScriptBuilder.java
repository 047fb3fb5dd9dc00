/*
 * Assembles the JavaScript injected into pages. getScript wraps a prelude of helpers, the
 * navigation and lifecycle scripts and a ready hook in one function that receives window.<bridge
 * key> as g, and caches the text on the shared instance; the prelude and ready parts are also
 * cached in static fields.
 */
package com.uzmap.pkg.uzcore.script;

import com.uzmap.pkg.common.util.StringUtils;

/**
 * JavaScript注入引擎.
 * 
 */
public class ApiScriptBuilder {

	private static ApiScriptBuilder instance;

	protected static String preludeScript;

	protected static String readyScript;

	public static ApiScriptBuilder getInstance() {
		if (null == instance) {
			instance = new ApiScriptBuilder();
		}
		return instance;
	}

	/**
	 * Computed once when the class loads, so every built script and every caller of getBridgeKey
	 * sees the same name.
	 */
	private static final String bridgeKey = "X"
			+ StringUtils.generate(3);

	public static String getBridgeKey() {
		return bridgeKey;
	}

	public static String getCallbackObjectName() {
		return "_api$cb_";
	}

	private String scriptCache = null;

	public String getScript() {
		if (null != scriptCache) {
			return scriptCache;
		}

		final String preBracket = "(function(g) {";
		final String postBracket = "})(window." + bridgeKey + ");";
		StringBuilder sw = new StringBuilder(preBracket);
		sw.append(getPreludeScript(false)).append(NavigationScript.getScript())
				.append(LifecycleScript.getScript()).append(getReadyScript())
				.append(postBracket);
		scriptCache = sw.toString();
		return scriptCache;
	}

	public static String buildFocusScript(String id) {
		// Escape the id so it cannot break out of the quoted JavaScript string
		String safeId = null == id ? null : id.replace("\\", "\\\\").replace("'", "\\'");
		StringBuilder sb = new StringBuilder();
		sb.append("(function() {");
		sb.append("var e=document.getElementById('");
		sb.append(safeId).append("');");
		sb.append("if(e){e.focus()}})();");
		return sb.toString();
	}

	private static String getPreludeScript(boolean returnsOp) {
		if (null == preludeScript) {
			// Only getScript calls this, passing false, so the cached prelude makes $e return a
			// JSON string.
			preludeScript = buildPreludeScript(returnsOp);
		}
		return preludeScript;
	}

	private static String getReadyScript() {
		if (null == readyScript) {
			readyScript = buildReadyScript();
		}
		return readyScript;
	}

	private static String buildPreludeScript(boolean returnsOp) {
		StringBuilder sw = new StringBuilder();
		// $e packs a call's arguments: a single function becomes a callback stored under a new id,
		// a single value becomes op.arg, and two arguments give both.
		sw.append("var $e=function(p){var op={};").append(
				"if(p.length===1){if(typeof p[0]==='function'){op.cbId=_api$cb_.id++;_api$cb_.fn[op.cbId]=p[0];}else{op.arg=p[0];}}");
		sw.append("else if(p.length===2){op.arg=p[0];op.cbId=_api$cb_.id++;_api$cb_.fn[op.cbId]=p[1];}");
		if (returnsOp) {
			sw.append("return op;");
		} else {
			sw.append("return JSON.stringify(op);");
		}
		sw.append("};");
		sw.append("var $b=function(m){");
		// $b decodes a tagged reply by its first character, e.g. 'n42' gives 42 and 'sabc' gives
		// "abc"; an empty, null or unknown tag gives null.
		sw.append("var c=m?m.charAt(0):null;");
		sw.append("if(c=='s'){return m.slice(1);");
		sw.append("}else if(c=='t'){return true;");
		sw.append("}else if(c=='f'){return false;");
		sw.append("}else if(c=='N'){return null;");
		sw.append("}else if(c=='n'){return +m.slice(1);");
		sw.append("}else if(c=='J'){return JSON.parse(m.slice(1));");
		sw.append("}");
		sw.append("return null;");
		sw.append("};");
		// Callbacks run with (ret, err) and stay registered for later calls until del is truthy or
		// gc is called.
		sw.append("window.").append(getCallbackObjectName())
				.append("={fn:{}, id:1, on:function(cbId,ret,err,del){")
				.append("this.fn[cbId] && this.fn[cbId](ret,err);")
				.append("if(del)delete this.fn[cbId];},")
				.append("gc:function(cbId){delete this.fn[cbId];}")
				.append("};");
		sw.append("var $md={};");
		return sw.toString();
	}

	private static String buildReadyScript() {
		return "if(window.apiready){window.apiready();};api.parseTapmode();";
	}
}
