/*
 * Exposes entry methods to page JavaScript under the bridge name. Each call that does work first
 * passes isAllowed and then goes to a Dispatcher built in the constructor. The result comes back
 * as a quoted string, a plain string, or null. Activity results, state changes and cleanup are
 * forwarded to that same dispatcher. The security policy is read once, when the module is
 * constructed.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsinterface;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.uzmap.pkg.uzcore.FrameWebView;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UiStrings;
import com.uzmap.pkg.uzcore.web.bridge.BridgeScript;
import com.uzmap.pkg.uzcore.security.SecurityPolicy;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class ApiModule extends UZModule {

	/**
	 * Shares BridgeScript's bridge name, so the injected script and this module use the same name.
	 */
	public static final String MODULE_NAME = BridgeScript.bridgeName;

	private Dispatcher dispatcher;
	private SecurityPolicy policy;

	/**
	 * The view must be a FrameWebView, or the cast throws ClassCastException.
	 */
	public ApiModule(UZWebView webView) {
		super(webView);
		setModuleName(MODULE_NAME);
		dispatcher = new Dispatcher(webView, this);
		policy = ((FrameWebView) webView).getAppInfo().getSecurityPolicy();
	}

	/**
	 * Only prints the stack trace; callers then go on with a null result.
	 */
	private void logSecurityError(SecurityException e) {
		e.printStackTrace();
	}

	// The page's URL must pass the security policy and must not be forbidden by the engine
	private boolean isAllowed(String moduleName, String eventName) {
		String curUrl = mWebView.getCurrentUrl();
		if (!policy.isUnrestricted()) {
			if (policy.isLocalOnly()) {
				if (curUrl.startsWith("http")) {
					return false;
				}
			} else {
				if (!policy.isTrusted(curUrl)) {
					return false;
				}
			}
		}

		// Runs on every path that is not refused earlier, including the unrestricted one.
		return !mEngine.isForbidden(curUrl, moduleName, eventName);
	}

	@JavascriptInterface
	public String A(int id) {
		return dispatcher.getApiName(id);
	}

	@JavascriptInterface
	public String E(String moduleName, String methodName, String param) {
		if (!isAllowed(moduleName, methodName)) {
			return null;
		}
		UZModuleContext moduleContext = new UZModuleContext(param, mWebView);
		Object result = null;
		try {
			result = dispatcher.invoke(moduleName, methodName, moduleContext);
		} catch (SecurityException e) {
			logSecurityError(e);
		}
		if (result instanceof ModuleResult) {
			return ((ModuleResult) result).quote();
		}
		return null;
	}

	@JavascriptInterface
	public String ES(String moduleName, String methodName) {
		if (!valid()) {
			return "";
		}
		if (!isAllowed(moduleName, methodName)) {
			return null;
		}
		Object obj = dispatcher.invoke(moduleName, methodName, null);
		return obj != null ? obj.toString() : "";
	}

	@JavascriptInterface
	public String G(int id, String param) {
		if (!isAllowed("api", ActionNames.getActionName(id))) {
			return null;
		}

		ApiResult result = null;
		try {
			result = dispatcher.invokeApi(id, param);
		} catch (SecurityException e) {
			logSecurityError(e);
		}
		return result != null ? result.quote() : null;
	}

	@JavascriptInterface
	public void R(final String js) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mEngine.evaluateScript(js + "(" + org.json.JSONObject.quote(UiStrings.getUnboundModuleMessage()) + ");");
			}
		});
	}

	public void notifyStateChanged(boolean starting, String appId) {
		dispatcher.notifyStateChanged(starting, appId);
	}

	boolean isValid() {
		return valid();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		dispatcher.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onClean() {
		dispatcher.clean();
	}

	@JavascriptInterface
	public void ovrri() {
		if (valid()) {
			mWebView.applyOverride();
		}
	}
}
