/*
 * Locale-dependent user-facing strings for the permission dialogs. Each getter returns Chinese
 * text when the default locale's language starts with "zh" and English otherwise. Only the denied
 * message includes the permission labels, and only in its Chinese form.
 */
package com.uzmap.pkg.permission2;

import java.util.Locale;

public final class PermissionMessages {
	public static String getDeniedMessage(String... permissions) {
		if (isChinese()) {
			return "未取得您的" + Permission.joinLabels(permissions) + "使用权限，此功能无法使用。请前往应用权限设置打开权限。";
		}
		return "This app may not work correctly without the requested permissions. \nOpen the app settings screen to modify app permissions.";
	}

	public static boolean isChinese() {
		// The locale is read on every call, so a locale change takes effect with the next string.
		String language = Locale.getDefault().getLanguage().toLowerCase();
		return language.startsWith("zh");
	}

	public static final String getRationaleText() {
		if (isChinese()) {
			return "为保证您正常地使用此功能，需要获取您设备的相关权限，请允许。";
		}
		return "This app may not work correctly without the requested permissions.";
	}

	public static final String getCancelText() {
		if (isChinese()) {
			return "取消";
		}
		return "Cancel";
	}

	public static final String getSettingsText() {
		if (isChinese()) {
			return "去打开";
		}
		return "Settings";
	}

	public static final String getAllowText() {
		if (isChinese()) {
			return "去允许";
		}
		return "Allows";
	}

	public static final String getApplyText() {
		if (isChinese()) {
			return "权限申请";
		}
		return "Apply";
	}
}
