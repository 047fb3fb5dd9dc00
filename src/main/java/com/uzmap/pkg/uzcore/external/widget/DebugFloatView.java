/*
 * Shows a round icon in its own application-level window above an activity and drives a WiFi
 * debugging session from it. Dragging the icon moves the window, and a short tap either runs the
 * registered Condition or opens the connection dialog; after a delay with no touch the icon fades
 * to 40% opacity. The shared WifiDebugger runs the connection and reports back through
 * statusListener, which toggles the icon's enabled look, shows sync progress, forwards console
 * messages to the page manager and finally saves the synced package path and requests a reboot.
 * setProjectInfo must come before setDebugEnabled(true), because enabling configures the debugger
 * with the stored mode and app id. The start, stop and send methods do nothing while debugging is
 * disabled.
 */
package com.uzmap.pkg.uzcore.external.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.devtools.DebugConnectDialog;
import com.uzmap.pkg.devtools.PrefsStore;
import com.uzmap.pkg.base.devtools.SyncProgressDialog;
import com.uzmap.pkg.base.devtools.WifiDebugListener;
import com.uzmap.pkg.base.devtools.WifiDebugger;
import com.uzmap.pkg.common.util.MainThreadExecutor;
import com.uzmap.pkg.uzcore.ActivityPageManager;
import com.uzmap.pkg.uzcore.DeviceScreen;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.cache.CacheStore;
import com.uzmap.pkg.uzcore.external.Toaster;
import com.uzmap.pkg.uzcore.external.UzResourceCache;

public class DebugFloatView extends ShadowImageView implements Runnable {

	private Activity activity;
	private WindowManager.LayoutParams windowParams;
	/**
	 * Consulted on each tap before the dialog; a true result means the tap was already handled.
	 */
	private Condition checker;
	private WindowManager windowManager;
	private DebugConnectDialog wifiDialog;

	private float rawX;
	private float rawY;
	private int iconSize;
	/**
	 * Milliseconds without a touch before run() fades the icon; setIconWithDelay replaces values
	 * of 2000 or less with 5000.
	 */
	private int autoHideDelay = 5000;

	private String appId;
	/**
	 * Tracks whether addToWindow added this view, so adding and removing are each done once, and
	 * isShown reports it.
	 */
	private boolean attached;
	private boolean debugMode;
	private boolean debugEnabled;
	private int touchSlop;
	private float downX, downY;
	private long downTime;
	private boolean moved;
	/**
	 * Set by a user-started connect and by onConnected, cleared by hideWifiDialog; onConnectFailed
	 * reads it to pick the longer failure message.
	 */
	private boolean connecting;
	/**
	 * Status bar height, subtracted from each raw touch Y before it is used as a window position.
	 */
	private int topOffset;

	private SyncProgressDialog progressDialog;
	/**
	 * Holds the view of the activity from the latest getInstance call. A call with another activity
	 * (the app started again in the same process) makes that activity a view of its own.
	 */
	private static DebugFloatView instance;

	/**
	 * Picking the stored address while already connected only shows a toast and closes the dialog.
	 * Any other choice is saved to PrefsStore before the call, because WifiDebugger.connect() is
	 * given no address.
	 */
	private DebugConnectDialog.ConnectListener wifiSelectListener = new DebugConnectDialog.ConnectListener() {
		@Override
		public void onConnect(String address) {
			String prevAddress = PrefsStore
					.getInstance(getContext()).getTcpAddress();
			WifiDebugger wifi = WifiDebugger.getInstance(getContext());
			if (address.equals(prevAddress) && wifi.isConnected()) {
				Toaster.showMessage("WiFi调试已连接");
				hideWifiDialog();
				return;
			}
			connecting = true;
			PrefsStore.getInstance(getContext()).setTcpAddress(
					address);
			updateWifiMessage("正在连接中...");
			wifi.connect();
		}
	};
	/**
	 * Status 1 means connected; every other value is handled as a failure.
	 */
	private WifiDebugListener statusListener = new WifiDebugListener() {

		@Override
		public void onStatusChanged(int status) {
			if (1 == status) {
				onConnected();
			} else {
				onConnectFailed();
			}
		}

		@Override
		public void onSyncStart(String uids, int length) {
			showProgressDialog(length);
		}

		@Override
		public void onSyncProgress(String uid, int index, int length) {
			updateProgress(uid, index, length);
		}

		@Override
		public void onSyncComplete(String zipPath) {
			saveStartInfo(zipPath);
		}

		@Override
		public void onDebugMessage(String info) {
			sendToConsole(info);

		}
	};

	private DebugFloatView(Activity activity) {
		super(activity);
		setScaleType(ScaleType.CENTER_CROP);
		this.activity = activity;
		Resources res = activity.getResources();
		iconSize = res.getDimensionPixelSize(android.R.dimen.app_icon_size);
		windowManager = activity.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);

		// Two thirds of the system slop, with the integer division done first: a scaled slop of 16
		// gives 16/3 = 5, times 2 = 10 pixels.
		touchSlop = (ViewConfiguration.get(activity).getScaledTouchSlop() / 3) * 2;
		DeviceScreen screen = DeviceScreen.getInstance();
		topOffset = screen.statusBarHeight;

		windowParams = new WindowManager.LayoutParams();
		windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// Not focusable and not touch-modal, so key input stays with the activity and touches
		// outside the icon reach the windows behind it.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		windowParams.height = iconSize;
		windowParams.width = iconSize;
		windowParams.alpha = 1.0f;
		windowParams.format = PixelFormat.TRANSPARENT;
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Starts at the right edge, halfway down: on a 1080x1920 display with a 144-pixel icon, x
		// = 936 and y = 960.
		windowParams.x = dm.widthPixels - iconSize;
		windowParams.y = dm.heightPixels / 2;
		windowParams.windowAnimations = android.R.anim.fade_out;
		// Starts disabled, which selects the grey background in ShadowImageView's state list.
		setDebugConnected(false);
	}

	public static DebugFloatView getInstance(Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new DebugFloatView(activity);
		}

		return instance;
	}

	/**
	 * Brings the app forward first so the dialog can be seen. The dialog is built once and reused,
	 * and its progress is reset to zero of max on each sync.
	 */
	private void showProgressDialog(int max) {
		bringAppToFront();
		if (progressDialog == null) {
			progressDialog = new SyncProgressDialog(this.getContext());
			progressDialog.createView();
		}
		progressDialog.setProgress("", 0, max);
		progressDialog.show();
	}

	private void updateWifiMessage(String msg) {
		if (wifiDialog != null && wifiDialog.isShowing()) {
			wifiDialog.showLoading(msg);
		}
	}

	private void updateProgress(String uid, int index, int length) {
		if (progressDialog == null) {
			return;
		}
		progressDialog.setProgress(uid, index, length);
	}

	/**
	 * The view's context is the activity passed to the constructor, so the cast holds. Messages
	 * are dropped when that activity has no page manager.
	 */
	private void sendToConsole(String data) {
		bringAppToFront();
		final Context context = getContext();
		ActivityPageManager pageManager = ActivityPageManager
				.getOrNull((Activity) context);
		if (pageManager == null) {
			return;
		}
		pageManager.wifiDebug(data);
	}

	/**
	 * Runs at the end of a sync. It closes the progress dialog and writes the package path to
	 * startInfo.txt under the app's path from CacheStore, but only when the page manager has an
	 * external view. It then requests a reboot.
	 */
	private void saveStartInfo(String zipPath) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		final Context context = getContext();
		ActivityPageManager pageManager = ActivityPageManager
				.getOrNull((Activity) context);
		if (pageManager == null) {
			return;
		}
		if (pageManager.hasExternalView()) {
			String startJsonName = CacheStore.getInstance().getAppPath(appId)
					+ "startInfo.txt";
			UZCoreUtil.writeString(startJsonName, zipPath, false);
		}
		pageManager.requestReboot("");
	}

	/**
	 * Called on touch down and on detach: restores full opacity and cancels a pending fade.
	 */
	private void stopAutoHide() {
		fadeIn();
		removeCallbacks(this);
	}

	private void scheduleAutoHide() {
		postDelayed(this, autoHideDelay);
	}

	/**
	 * Centres the icon on the finger. With a 144-pixel icon, a 72-pixel top offset and a touch at
	 * raw (500, 800), rawY is 728, giving x = 428 and y = 656.
	 */
	private void updatePosition() {
		int x = (int) (rawX - iconSize / 2);
		int y = (int) (rawY - iconSize / 2);
		windowParams.x = x;
		windowParams.y = y;
		windowManager.updateViewLayout(this, windowParams);
	}

	private void fadeOut() {
		windowParams.alpha = 0.4f;
		windowManager.updateViewLayout(this, windowParams);
	}

	private void fadeIn() {
		windowParams.alpha = 1f;
		windowManager.updateViewLayout(this, windowParams);
	}

	/**
	 * Does nothing while the activity has window focus. Otherwise it relaunches EntranceActivity
	 * as a launcher start. NEW_TASK is set because the start goes through the application context,
	 * and SINGLE_TOP lets an existing top instance be reused.
	 */
	private void bringAppToFront() {
		if (activity.hasWindowFocus()) {
			return;
		}
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		Context context = getContext();
		ComponentName cn = new ComponentName(context, EntranceActivity.class);
		launch.setComponent(cn);
		launch.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(launch);
	}

	/**
	 * The listener is set on every show, so a reused dialog keeps reporting to this view.
	 */
	private void showWifiDialog() {
		if (wifiDialog == null) {
			wifiDialog = new DebugConnectDialog(getContext());
			wifiDialog.createView();
		}
		wifiDialog.setListener(wifiSelectListener);
		if (!wifiDialog.isShowing()) {
			wifiDialog.show();
		}
	}

	private void hideWifiDialog() {
		if (wifiDialog != null && wifiDialog.isShowing()) {
			wifiDialog.hideConfigView();
		}
		connecting = false;
	}

	private void cancelWifiDialog() {
		if (wifiDialog != null && wifiDialog.isShowing()) {
			wifiDialog.hideLoading();
		}
	}

	/**
	 * Sets connecting before posting; the posted hideWifiDialog clears it again, so a later
	 * failure shows the short message.
	 */
	private void onConnected() {
		connecting = true;
		MainThreadExecutor.post(new Runnable() {
			@Override
			public void run() {
				hideWifiDialog();
				setDebugConnected(true);
				Toaster.showMessage("WiFi调试已连接");
			}
		});
	}

	/**
	 * The longer message is shown only while connecting is still true, that is, when the failure
	 * follows a connect the user started from the dialog.
	 */
	private void onConnectFailed() {
		MainThreadExecutor.post(new Runnable() {
			@Override
			public void run() {
				setDebugConnected(false);
				cancelWifiDialog();
				String msg = "WiFi调试未连接";
				if (connecting)
					msg = "连接失败！\n请检查ip和port，确保手机和IDE在同一个WiFi下";
				Toaster.showMessage(msg);
			}
		});
	}

	/**
	 * The dialog opens only when the checker is absent or returns false, and debugging is enabled.
	 */
	private void onTap() {
		boolean handled = false;
		if (checker != null) {
			handled = checker.check();
		}
		if (!handled && isDebugEnabled())
			showWifiDialog();
	}

	/**
	 * Delays of 2000 ms or less, including zero and negatives, become 5000, and a null drawable
	 * keeps the current image. The new delay takes effect at the next scheduleAutoHide.
	 */
	public void setIconWithDelay(int delay, Drawable drawable) {
		if (delay <= 2000) {
			delay = 5000;
		}
		autoHideDelay = delay;
		if (drawable != null) {
			setImageDrawable(drawable);
		}
	}

	/**
	 * A null name skips the resource lookup but still updates the delay.
	 */
	public void setIconFromResource(int delay, String drawable) {
		Drawable icon = null;
		if (drawable != null) {
			icon = UzResourceCache.get().getDrawable(drawable,
					getContext());
		}
		setIconWithDelay(delay, icon);
	}

	public final void sendDebugEvent(int step, String type, String extra) {
		if (!isDebugEnabled())
			return;
		WifiDebugger.getInstance(getContext()).sendEvent(step, type, extra);
	}

	public void setVisibilityCheck(Condition checker) {
		this.checker = checker;
	}

	public final void sendDebugInfo(String appVersion, String errorType,
			String errorMsg) {
		if (!isDebugEnabled())
			return;
		WifiDebugger.getInstance(getContext()).sendInfo(appVersion, errorType, errorMsg);
	}

	/**
	 * Enabling configures WifiDebugger with the mode and app id stored by setProjectInfo,
	 * registers statusListener and starts the debugger. Disabling only clears the flag and does
	 * not stop it.
	 */
	public void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
		if (debugEnabled) {
			WifiDebugger wifi = WifiDebugger.getInstance(getContext());
			wifi.configure(debugMode, appId, UZCoreUtil.getUzVersion());
			wifi.setListener(statusListener);
			wifi.start();
		}
	}

	public void setProjectInfo(boolean debug, String appId) {
		this.appId = appId;
		this.debugMode = debug;
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	public void stopDebugService() {
		if (!isDebugEnabled())
			return;

		WifiDebugger.getInstance(getContext()).stop();
	}

	public void startDebugService() {
		if (!isDebugEnabled())
			return;

		WifiDebugger.getInstance(getContext()).start();
	}

	/**
	 * Guarded by attached, so a second call does not try to remove a view that is no longer in the
	 * window.
	 */
	public void removeFromWindow() {
		if (attached) {
			windowManager.removeViewImmediate(this);
			attached = false;
		}
	}

	public void addToWindow() {
		if (attached)
			return;

		windowManager.addView(this, windowParams);
		attached = true;
	}

	/**
	 * Reports whether addToWindow has added the view, in place of the usual visibility walk.
	 */
	@Override
	public boolean isShown() {
		return attached;
	}

	/**
	 * The fade timer starts each time the window attaches the view.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		scheduleAutoHide();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAutoHide();
	}

	/**
	 * Raw coordinates are saved on every event for updatePosition. A tap is an up or cancel within
	 * 400 ms of the down with no move past touchSlop, so a drag never opens the dialog.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		rawX = event.getRawX();
		rawY = event.getRawY() - topOffset;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			stopAutoHide();
			downX = event.getX();
			downY = event.getY();
			downTime = SystemClock.uptimeMillis();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			scheduleAutoHide();
			downY = 0;
			downX = 0;
			if ((SystemClock.uptimeMillis() - downTime <= 400) && !moved) {
				onTap();
			}
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			float y = event.getY();

			// Distance is measured in the view's own coordinates from the down point. Once either
			// axis exceeds touchSlop, the window follows the finger and the gesture counts as a
			// move.
			boolean xMoved = Math.abs(x - downX) > touchSlop;
			boolean yMoved = Math.abs(y - downY) > touchSlop;
			if (xMoved || yMoved) {
				updatePosition();
				moved = true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Posted by scheduleAutoHide; fades the icon to 40% opacity.
	 */
	@Override
	public void run() {
		fadeOut();
	}

	/**
	 * Enabled selects the green oval in ShadowImageView's state list; disabled shows the grey one.
	 */
	public void setDebugConnected(boolean connected) {
		if (connected) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}

	public static class Settings {
		public String label = null;
		public int level = 0;
		public boolean flagged = false;

		public Settings(int level) {
			this.level = level;
		}

		public boolean isActive() {
			return false;
		}
	}

	/**
	 * check() returns true when it has handled the tap itself.
	 */
	public static interface Condition {
		public boolean check();
	}
}
