/*
 * Gives the permission dialogs their text in Chinese or English. Every method checks isChinese at
 * call time, so a locale change applies from the next call on.
 */
package com.uzmap.pkg.permission;

import java.util.Locale;

final class PermissionMessages {

	/**
	 * True for any locale whose language code starts with "zh", whatever its region.
	 */
	public static boolean isChinese() {
		return Locale.getDefault().getLanguage().toLowerCase()
				.startsWith("zh");
	}
	
	/**
	 * 更加具体的被拒绝权限提示
	 */
	public static String getDeniedMessage(String... permissions) {
		// Only the Chinese text names the denied groups, through Permission.getGroupLabels. The
		// English text ignores its arguments.
		if (isChinese()) {
			return new StringBuilder("未取得您的")
					.append(Permission.getGroupLabels(permissions)).append("使用权限，此功能无法使用。请前往应用权限设置打开权限。")
							.toString();
		} else {
			return "This app may not work correctly without the requested permissions. "
						+ "\nOpen the app settings screen to modify app permissions.";
		}
	}
	
	public static final String getRationaleMessage() {
		if (isChinese()) {
			return "为保证您正常地使用此功能，需要获取您设备的相关权限，请允许。";
		} else {
			return "This app may not work correctly without the requested permissions.";
		}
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
