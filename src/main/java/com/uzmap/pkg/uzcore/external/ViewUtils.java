/*
 * Gathers static helpers that adapt view and window setup to the running Android version and
 * screen. Version-gated constants are computed once at class load from DeviceInfo.sdkInt. Thin
 * wrappers hand layout-parameter creation, conversion and density scaling to LayoutHelper. It also
 * reads the status bar height from system resources and tells whether an activity was started by a
 * launcher intent on a task that already has a root. The methods keep no state between calls.
 */
package com.uzmap.pkg.uzcore.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.uzmap.pkg.base.device.DeviceInfo;
import com.uzmap.pkg.device.StatusBarHelper;
import com.uzmap.pkg.permission.LayoutHelper;
import com.uzmap.pkg.uzcore.DeviceScreen;

public class ViewUtils {

	/**
	 * Read once at class load; every version check in this class uses this copy rather than
	 * Build.VERSION.SDK_INT.
	 */
	public static int sdkInt = DeviceInfo.sdkInt;

	/**
	 * The mode for opening shared preferences: MODE_PRIVATE below API 11 and MODE_MULTI_PROCESS
	 * from API 11 on, so callers need not check the version themselves.
	 */
	public static int prefsMode = sdkInt < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
			: Context.MODE_MULTI_PROCESS;
	/**
	 * Zero below API 16, so OR-ing it into window flags adds nothing there; from API 16 on it
	 * carries FLAG_HARDWARE_ACCELERATED.
	 */
	public static int hardwareAccelFlag = sdkInt < Build.VERSION_CODES.JELLY_BEAN ? 0
			: WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

	/**
	 * Defaults for callers building layouts: full parent width, height from content, left-aligned.
	 */
	public static int defaultLayoutWidth = LayoutHelper.MATCH_PARENT;
	public static int defaultLayoutHeight = LayoutHelper.WRAP_CONTENT;
	public static int defaultGravity = Gravity.LEFT;

	/**
	 * Looks up the framework dimen by name and converts it to pixels; if that lookup gives no id,
	 * it reads the id from the internal R$dimen class by reflection. Any exception, such as a
	 * missing class or field, yields 0, so callers must treat 0 as unknown.
	 */
	public static int getStatusBarHeight(Context context) {
		try {
			int resourceId = context.getResources().getIdentifier(
					"status_bar_height", "dimen", "android");

			// getIdentifier returns 0 when the name is not found, which sends the lookup to the
			// reflection path.
			if (resourceId <= 0) {
				final Class<?> clazz = Class
						.forName("com.android.internal.R$dimen");
				final Object object = clazz.newInstance();
				final String height = clazz.getField("status_bar_height")
						.get(object).toString();
				resourceId = Integer.parseInt(height);
			}
			return context.getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
		}
		return 0;
	}

	public static ViewGroup.LayoutParams createLayoutParams(int width,
			int height) {
		return LayoutHelper.createLayoutParams(width, height);
	}

	public static com.uzmap.pkg.uzcore.external.widget.layout.Bounds createBounds(int left,
			int top, int right, int bottom) {
		return new com.uzmap.pkg.uzcore.external.widget.layout.Bounds(left, top, right, bottom);
	}

	public static void dismissActivityDialog(Activity activity) {
		StatusBarHelper.resetImmersive(activity);
	}

	public static void applyDefaultBackground(View view) {
		view.setBackgroundColor(hardwareAccelFlag);
	}

	/**
	 * Skips the call below API 11, where View.setLayerType does not exist. It also skips when the
	 * view is null or already uses the requested type, so repeated calls do not reset the layer.
	 */
	public static void setLayerTypeSafely(View view, int type) {
		if (sdkInt < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}
		if (view != null && type != view.getLayerType()) {
			view.setLayerType(type, null);
		}
	}

	public static void applyDefaultLayout(ViewGroup.LayoutParams lp) {
		LayoutHelper.scaleParams(lp, DeviceScreen.getInstance().density);
	}

	public static void setWindowHardwareAccel(Window window) {
		// No-op below API 11; from there the flag is passed as both value and mask, leaving other
		// window flags untouched.
		if (sdkInt < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}
		window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}

	public static FrameLayout.LayoutParams toFrameLayoutParams(
			ViewGroup.LayoutParams lp) {
		return LayoutHelper.toFrameParams(lp);
	}

	public static RelativeLayout.LayoutParams createRelativeLayoutParams(
			int width, int height) {
		return LayoutHelper.createRelativeParams(width, height);
	}

	public static FrameLayout.LayoutParams createFrameLayoutParams(int width,
			int height) {
		return LayoutHelper.createFrameParams(width, height);
	}

	public static LinearLayout.LayoutParams createLinearLayoutParams(int width,
			int height) {
		return LayoutHelper.createLinearParams(width, height);
	}

	public static AbsoluteLayout.LayoutParams toAbsoluteLayoutParams(
			ViewGroup.LayoutParams lp) {
		return LayoutHelper.toAbsoluteParams(lp);
	}

	/**
	 * Returns false only when the activity is not its task's root and its intent carries both
	 * ACTION_MAIN and CATEGORY_LAUNCHER. Every other case, including any root activity, returns
	 * true.
	 */
	public static boolean isNonLauncherTask(Activity activity) {
		if (!activity.isTaskRoot()) {
			Intent intent = activity.getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& Intent.ACTION_MAIN.equals(action)) {
				return false;
			}
		}
		return true;
	}
}
