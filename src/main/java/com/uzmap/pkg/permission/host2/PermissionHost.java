package com.uzmap.pkg.permission.host2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * PermissionHost.java
 * 附于某一Activity，实现Activity动态权限管理
 */
@SuppressWarnings("All")
public abstract class PermissionHost<T> {
	private T host;

	public PermissionHost(T host) {
		this.host = host;
	}

	/**
	 * Below Build.VERSION_CODES.M (API 23) this returns LegacyHost, whose request methods throw.
	 * Callers must not request permissions on those devices.
	 */
	public static PermissionHost<? extends Activity> create(Activity activity) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? new LegacyHost<>(activity) : new ActivityHost(activity);
	}

	public abstract void requestPermissions(int requestCode, String... perms);

	public abstract boolean shouldShowRationale(String perm);

	/**
	 * 注册一个用于显示解释权限弹框，及将用户导向App设置页
	 */
	public abstract void showRationaleAndRequest(String content, String positiveBtnLabel, String canceltext, int requestCode, boolean alwaysShowRationale, String... perms);

	public abstract Context getContext();

	public T getHost() {
		return host;
	}

	public void requestIfNeeded(int requestCode, String... perms) {
		// No logic is needed here.
		requestPermissions(requestCode, perms);
	}

	/**
	 * With alwaysShowRationale, the dialog always shows with the flag true, so its positive button
	 * opens app settings. Otherwise the dialog appears only if some permission warrants a
	 * rationale. If none does, the request goes straight out.
	 */
	public void requestIfNeeded(String content,
								String positiveBtnLabel,
								String canceltext,
								int requestCode,
								boolean alwaysShowRationale,
								String... perms) {
		// 如果始终都弹解释框，直接展示解析框
		if (alwaysShowRationale) {
			showRationaleAndRequest(content, positiveBtnLabel, canceltext, requestCode, true, perms);
			return;
		}
		if (anyShouldShowRationale(perms)) {
			// 解释框
			showRationaleAndRequest(
					content,
					positiveBtnLabel,
					canceltext, requestCode, false, perms);
		} else {
			requestPermissions(requestCode, perms);
		}
	}

	/**
	 * Returns true at the first permission needing no rationale. An empty list gives false. The
	 * platform also reports no rationale for a never-requested permission, so this only means
	 * "permanently denied" after a denial.
	 */
	public boolean anyPermanentlyDenied(List<String> perms) {
		for (final String perm : perms) {
			if (isPermanentlyDenied(perm)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * An empty array gives false, which leads to a direct request.
	 */
	private boolean anyShouldShowRationale(String... perms) {
		for (final String perm : perms) {
			if (shouldShowRationale(perm)) {
				return true;
			}
		}
		return false;
	}

	public boolean isPermanentlyDenied(String perm) {
		return !shouldShowRationale(perm);
	}

}
