/*
 * Adjusts an Activity's window: background, status bar colour and icon tint, full-screen and
 * keep-screen-on flags, FLAG_SECURE and an immersive layout. Some entry points post their work
 * through runOnUiThread, while others change the window directly on the calling thread. Calls are
 * gated on the SDK level read once at class load, and dark-icon handling picks a MIUI, Flyme or
 * standard route. The static immersive flag set by enableImmersive makes later setFullScreen calls
 * leave ImmersiveHelper alone.
 */
package com.uzmap.pkg.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.uzmap.pkg.util.BitmapUtils;
import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzcore.external.ImmersiveHelper;
import com.uzmap.pkg.uzcore.external.ViewUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class StatusBarHelper {

	static final int sdkVersion = Build.VERSION.SDK_INT;
	/**
	 * Only enableImmersive assigns this, always to true, so once set it stays set for the life of
	 * the process.
	 */
	static boolean immersive = false;

	public static void applyWindowBackground(final Activity activity) {

		Window window = activity.getWindow();
		// Preview runs get a transparent window background before the decor background is cleared
		// below.
		if (AppRuntime.getInstance().isPreview()) {
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}

		// setStatusBarColor exists only from API 21, so older devices skip it.
		if (sdkVersion >= 21) {
			window.setStatusBarColor(Color.BLACK);
		}

		final View rootView = window.getDecorView().getRootView();
		Drawable d = rootView.getBackground();
		// Clearing is posted to the UI thread and is skipped when the root view has no background.
		if (d != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					BitmapUtils.setBackground(rootView, null);
				}
			});
		}
	}

	/**
	 * Pass -1 for either colour to leave it unchanged.
	 */
	public static void setStatusBarColors(final Activity activity, final int statusBarColor, final int taskColor, final boolean darkIcon) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				applyStatusBarColors(activity, statusBarColor, taskColor, darkIcon);
			}
		});
	}

	public static void setWindowBackgroundColor(final Activity activity, Drawable d) {

		if (d == null || !(d instanceof ColorDrawable)) {
			return;
		}

		final ColorDrawable colorDrawable = (ColorDrawable) d;

		// ColorDrawable reports TRANSLUCENT for partial alpha: 0x80FFFFFF is rejected, while
		// 0xFF000000 (OPAQUE) and 0x00000000 (TRANSPARENT) are applied.
		if (PixelFormat.TRANSLUCENT == colorDrawable.getOpacity()) {
			return;
		}

		final View rootView = activity.getWindow().getDecorView().getRootView();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				BitmapUtils.setBackground(rootView, colorDrawable);
			}
		});
	}

	public static void setFullScreen(Activity activity, boolean fullScreen, boolean container) {

		Window window = activity.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		if (fullScreen) {
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			// The flag change only takes effect once the modified params are written back with
			// setAttributes.
			window.setAttributes(params);
		} else {
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(params);
		}

		if (container) {

			// Entering full screen replaces every visibility bit with the three immersive bits;
			// leaving it clears only those three and keeps the rest.
			int visibility = fullScreen ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : window.getDecorView().getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

			window.getDecorView().setSystemUiVisibility(visibility);
		}

		// After enableImmersive has run, full-screen toggles no longer enable or disable
		// ImmersiveHelper.
		if (immersive) {

			return;
		}

		setImmersive(activity, fullScreen);
	}

	public static boolean setKeepScreenOn(Activity activity, boolean keepScreenOn) {

		Window window = activity.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();

		if (keepScreenOn) {
			params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			window.setAttributes(params);
		} else {
			params.flags &= (~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			window.setAttributes(params);
		}
		// Always reports true.
		return true;
	}

	// Meizu: toggles dark status bar icons through a hidden window flag
	private static boolean setMeizuDarkIcon(Window window, boolean darkIcon) {

		boolean success = false;
		try {
			WindowManager.LayoutParams params = window.getAttributes();
			// Any missing field or access failure lands in the empty catch, leaving success false.
			Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
			Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
			darkFlag.setAccessible(true);
			meizuFlags.setAccessible(true);
			int bit = darkFlag.getInt(null);

			// Only the dark-icon bit is set or cleared; the other Meizu flag bits are kept.
			int value = meizuFlags.getInt(params);
			if (darkIcon) {
				value |= bit;
			} else {
				value &= (~bit);
			}
			meizuFlags.setInt(params, value);
			window.setAttributes(params);
			success = true;
		} catch (Exception e) {
		}

		return success;
	}

	@SuppressLint("NewApi")
	public static void enableImmersiveOnUi(final Activity activity) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				enableImmersive(activity);
			}
		});
	}

	@SuppressLint("NewApi")
	public static void setSecureFlag(final Activity activity, final boolean secure) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				final Window window = activity.getWindow();
				if (!secure) {
					window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
				} else {
					window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
				}
			}
		});
	}

	// MIUI: toggles the dark status bar mode through the extra window flags
	private static boolean setMiuiDarkMode(Window window, boolean darkMode) {

		if (null == window) {
			return false;
		}
		try {

			// The runtime class is used so that setExtraFlags is looked up on the ROM's Window
			// subclass.
			Class<? extends Window> clazz = window.getClass();

			Class<?> miuiLayoutClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			int darkModeFlag = miuiLayoutClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(miuiLayoutClass);

			Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);

			// The second argument is the mask in both calls: dark mode sets the bit, light mode
			// writes 0 under the same mask.
			if (darkMode) {
				setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
			} else {
				setExtraFlags.invoke(window, 0, darkModeFlag);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@SuppressLint("NewApi")
	public static void enableImmersive(Activity activity) {

		// Below API 19 nothing changes and the immersive flag stays false.
		if (sdkVersion < 19) {

			return;
		}

		Window window = activity.getWindow();
		if (sdkVersion >= 21) {
			window.setStatusBarColor(ViewUtils.hardwareAccelFlag);
		}

		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		// Flags are read after the clear, so translucent navigation stays off while translucent
		// status is added back.
		int attrs = window.getAttributes().flags;
		if (sdkVersion >= 21) {
			attrs |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
		}

		attrs |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

		window.addFlags(attrs);

		// This replaces all earlier visibility bits, letting content lay out under the status bar.
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

		setImmersive(activity, true);

		// Set after setImmersive so that this call still enables ImmersiveHelper.
		immersive = true;
	}

	@SuppressLint({"NewApi", "InlinedApi"})
	private static void applyStatusBarColors(Activity activity, final int statusBarColor, final int taskColor, boolean darkIcon) {
		Window window = activity.getWindow();
		if (sdkVersion >= 21) {
			// -1 means leave unchanged, so opaque white (0xFFFFFFFF, equal to -1) cannot be set
			// this way.
			if (-1 != statusBarColor) {
				// A translucent status bar would hide the colour, and setStatusBarColor only
				// applies when the window draws system bar backgrounds.
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(statusBarColor);
			}

			if (-1 != taskColor) {

				// Only the colour is set, so the recents entry keeps its default label and icon.
				ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(null, null, taskColor);
				activity.setTaskDescription(taskDescription);
			}
		}

		// Light icons are never restored here. First match wins: MIUI on API 22 uses the MIUI flag
		// at any MIUI version, and MIUI 10 on API 28 falls through to the standard flag.
		if (sdkVersion >= 19 && darkIcon) {
			if (RomInfo.isMiui() && (sdkVersion < 23 || RomInfo.getMiuiVersion() < 9)) {
				setMiuiDarkMode(window, darkIcon);
			} else if (RomInfo.isFlyme() && sdkVersion < 24) {
				setMeizuDarkIcon(window, darkIcon);
			} else if (sdkVersion >= 23) {
				int old = window.getDecorView().getSystemUiVisibility();
				// OR keeps the other visibility bits intact.
				window.getDecorView().setSystemUiVisibility(old | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		}
	}

	private static void setImmersive(Activity activity, boolean immersive) {

		// SOFT_INPUT_ADJUST_PAN is 0x20 and ADJUST_NOTHING is 0x30, so both modes skip the
		// immersive toggle.
		if ((activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) != 0) {

			return;
		}

		if (immersive) {
			ImmersiveHelper.enable(activity);
		} else {
			ImmersiveHelper.disable(activity);
		}
	}

	public static void resetImmersive(Activity activity) {

		// Disables unconditionally, ignoring both the soft input mode and the immersive flag.
		ImmersiveHelper.disable(activity);
	}

}
