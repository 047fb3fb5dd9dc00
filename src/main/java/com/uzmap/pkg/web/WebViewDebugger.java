/*
 * Turns WebView remote content debugging on or off. When it is turned off, the code keeps it off
 * by repeating the switch-off every 3 seconds on the main thread. Switching off also goes through
 * a reflected factory object and calls its debugging setter with true and then false. The repeat
 * runs only on KitKat or later, and only when a matched package is installed or the build type is
 * not "user". Turning debugging on cancels any pending repeat.
 */
package com.uzmap.pkg.web;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.uzmap.pkg.common.util.StringUtils;

import java.lang.reflect.Method;
import java.util.List;

public final class WebViewDebugger {

	/**
	 * This handler is created lazily on the main looper. It calls setDebugEnabled(false), which
	 * schedules the next run, so the loop continues until debugging is enabled.
	 */
	private static Handler handler = null;

	/**
	 * checked limits the package scan to one run per process, and sDebug caches its result.
	 */
	private static boolean checked = false, sDebug = false;

	private static String sDebugMethod = "setWebContentsDebuggingEnabled";
	private static String sWebKitProxy = "getFactory";

	public static void setDebugEnabled(final Context context, boolean debug) {
		WebView.setWebContentsDebuggingEnabled(debug);
		if (!debug) {
			try {
				Method getWebProxyMethod = WebView.class.getDeclaredMethod(sWebKitProxy);
				getWebProxyMethod.setAccessible(true);
				Object webKitProxy = getWebProxyMethod.invoke(null);
				Method debuggingMethod = webKitProxy.getClass().getDeclaredMethod(sDebugMethod, boolean.class);
				debuggingMethod.setAccessible(true);
				debuggingMethod.invoke(webKitProxy, true);
				debuggingMethod.invoke(webKitProxy, false);
			} catch (Exception e) {
			}
			// The repeat is scheduled even if the reflective calls above failed.
			scheduleRecheck(context);
		} else if (handler != null) {
			handler.removeMessages(0);
		}

	}

	private static void scheduleRecheck(final Context context) {
		if (!isDebugSupported(context)) {
			return;
		}

		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					setDebugEnabled(context, false);
				}
			};
		}
		// Clearing the pending message first keeps at most one repeat queued.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 3000);
	}

	private static boolean isDebugSupported(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return false;
		}

		if (hasKnownDebugApp(context)) {
			return true;
		}

		if ("user".equals(Build.TYPE)) {
			return false;
		}

		return true;
	}

	private static boolean hasKnownDebugApp(Context context) {
		if (checked) {
			return sDebug;
		}
		// checked is set before the scan, so a failing package query is not retried and sDebug
		// stays false.
		checked = true;
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> appList;
		try {
			appList = pm.getInstalledApplications(0);
		} catch (Exception e) {
			return sDebug;
		}
		String dsn1 = StringUtils.decode("");
		String dsn2 = StringUtils.decode("");
		for (ApplicationInfo app : appList) {
			String pkgName = app.packageName;

			if (pkgName.equals(dsn1) || pkgName.equals(dsn2)) {
				sDebug = true;
				break;
			}
		}
		return sDebug;
	}
}
