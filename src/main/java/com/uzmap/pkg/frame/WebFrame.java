/*
 * A FrameLayout that stands in for a page view: it forwards page start, progress, finish and title
 * to its PageContext host and also reports them as numbered events through notifyEvent. Module
 * event callbacks are kept in eventCallbacks by event type. Adding or removing one toggles bits in
 * flags, registers back-key or app-state listeners, or changes screen settings, and the touch, key
 * and scroll handlers read those bits to decide whether to fire the stored callback. Many
 * WebView-style methods have empty bodies or constant results. After destroy, the isDestroyed
 * checks make most accessors return null, "" or false.
 */
package com.uzmap.pkg.frame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import com.uzmap.pkg.base.event.BackKeyMonitor;
import com.uzmap.pkg.base.util.PageLoadOptions;
import com.uzmap.pkg.base.util.StringUtils;
import com.uzmap.pkg.base.util.TaskRunner;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzapp.AppStateMonitor;
import com.uzmap.pkg.uzapp.appstate.AppStateListener;
import com.uzmap.pkg.uzcore.AppConfig;
import com.uzmap.pkg.uzcore.ContentHolder;
import com.uzmap.pkg.uzcore.ExecCallback;
import com.uzmap.pkg.uzcore.FlingGestureDetector;
import com.uzmap.pkg.uzcore.PageWebView;
import com.uzmap.pkg.uzcore.ScreenUtil;
import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.external.ExtraConfig;
import com.uzmap.pkg.uzcore.external.ViewHelper;
import com.uzmap.pkg.uzcore.page.FrameContainer;
import com.uzmap.pkg.uzcore.page.FrameWrapper;
import com.uzmap.pkg.uzcore.page.PageContext;
import com.uzmap.pkg.uzcore.uzmodule.ModuleManager;
import com.uzmap.pkg.uzcore.uzmodule.ModulePageContext;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.callback.FrameEvent;
import com.uzmap.pkg.uzcore.uzmodule.callback.ModuleCallback;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebFrame extends FrameLayout implements PageWebView {

	private boolean destroyed = false;

	protected String title;

	private int displayMode;
	private String pageUrl;

	private long lastScrollTime = SystemClock.uptimeMillis();

	private boolean loading;
	private FrameWrapper frameState;

	private ModulePageContext pageContext;

	private PageContext frameCallback;

	private BackKeyMonitor.Listener backKeyListener;

	private WebViewProvider webViewProvider;

	private AppStateListener appStateListener;

	private HashMap<Integer, ModuleCallback> eventCallbacks;

	private ExtraConfig extraConfig;

	/**
	 * Set when event 26 is fired while no callback for it is stored.
	 */
	private boolean pendingEvent26;
	/**
	 * Set when event 7 fires with no callback stored; addEventCallback then fires event 7 at once
	 * when a callback for it is registered.
	 */
	private boolean scrollEventSeen;

	/**
	 * Pixel distance from the content bottom at which onOverScrolled starts reporting the bottom,
	 * derived from a threshold given in dp.
	 */
	private int scrollThresholdPx;

	/**
	 * Scroll position seen by the previous onOverScrolled call, used to measure how far the page
	 * moved since then.
	 */
	private int lastScrollY;
	private boolean clampedBottom;

	private Activity activity;

	private ModuleManager moduleManager;
	private final static float density;
	private final static int bottomThresholdPx;
	static {
		density = AppConfig.getInstance().density;
		// 1.5 dp in pixels, truncated: density 2 gives 3 px and density 1.5 gives 2 (from 2.25).
		bottomThresholdPx = (int) (1.5f * density);
	}

	/**
	 * Bit set driven by event callbacks: 1 tap (13), 2 scroll-to-bottom (6), 4/8/16/32 swipes
	 * (15–18), 64 scroll lock, 128 back (9), 256 menu (10), 512 volume up (11), 1024 volume down
	 * (12), 2048 key code 1000 (14).
	 */
	private int flags;

	private FlingGestureDetector gestureDetector;

	private boolean interceptTouch;

	public static final String HTML_MIME_TYPE;
	static {
		// The charset is added to the MIME type only on SDK 21 and later.
		HTML_MIME_TYPE = (ViewHelper.SDK_INT >= 21) ?
						"text/html; charset=UTF-8" : "text/html";
	}

	public WebFrame(int mode, Context context, PageContext frameCallack) {
		super(context);
		this.frameCallback = frameCallack;
		this.displayMode = mode;
		// The context has to be an Activity; any other Context fails this cast.
		this.activity = (Activity) context;
		this.eventCallbacks = new HashMap<Integer, ModuleCallback>(10);
	}

	@Override
	public void initModule() {
		FrameConfig frameConfig = getFrameConfig();
		boolean transBg = frameConfig.transparentBg;
		String globalMappings = frameConfig.getGlobalMappings();
		moduleManager = new ModuleManager(this);
		moduleManager.init(transBg, globalMappings);
	}

	@Override
	public void attachView(View view, boolean intercept) {
		addView(view);
		if (intercept) {
			// Only ever set to true, so a later attach with intercept false leaves an earlier true
			// in place.
			interceptTouch = intercept;
		}
	}

	@Override
	public FrameWrapper getFrameState() {
		return frameState;
	}

	@Override
	public void setFrameState(FrameWrapper frame) {
		this.frameState = frame;
	}

	public void setReferer(String referer) {
	}

	public void setForceReload(boolean forceReload) {
	}



	@Override
	public void setVisibleFlag(boolean visible) {
	}

	@Override
	public void onLoadStart(String url) {
		notifyEvent(4, 0, null, url);
	}

	@Override
	public void onPageStarted(String url, Bitmap favicon, boolean isLocal) {
		setLoading(true);
		// A new page drops every callback the previous page registered, with the flag bits and
		// the back-key and app-state listeners kept for them (all bits but the scroll lock, 64),
		// and resets its modules before the host hears of the start.
		eventCallbacks.clear();
		removeFlag(~64);
		unregisterBackKey();
		unregisterAppState();
		moduleManager.reset();
		frameCallback.onPageStarted(this, url, favicon, isLocal);
		// Event type 0 marks page start, matching 1 for progress, 2 for finish, 3 for title and 4
		// for load start in the other callbacks.
		notifyEvent(0, 0, null, url);
	}

	@Override
	public void onPageFinished(String url, boolean isLocal) {
		setLoading(false);
		frameCallback.onPageFinished(this, url, isLocal);
		notifyEvent(2, 100, null, url);
	}

	@Override
	public void onProgressChanged(int progress) {
		frameCallback.onProgressChanged(this, progress);
		notifyEvent(1, progress, null, null);
		// Reaching 100 reports the finish from here, with isLocal derived from the stored page
		// URL; an empty URL is not a network URL, so it counts as local.
		if (100 == progress) {
			String url = getPageUrl();
			boolean isLocal = !URLUtil.isNetworkUrl(url);
			onPageFinished(url, isLocal);
		}
	}

	@Override
	public void onReceivedTitle(String rawTitle) {
		// Among the lifecycle callbacks only this one tolerates a missing host; the others call
		// frameCallback directly.
		if (frameCallback == null) {
			return;
		}
		frameCallback.onReceivedTitle(this, rawTitle);
		notifyEvent(3, -1, rawTitle, null);
	}

	@Override
	public void onTitleChanged(String title) {
	}

	private void setLoading(boolean value) {
		this.loading = value;
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	@Override
	public void stopLoading() {

	}

	@Override
	public boolean canGoBack() {
		return false;
	}

	@Override
	public boolean canGoForward() {
		return false;
	}

	@Override
	public void goBack() {
	}

	@Override
	public void goForward() {
	}

	@Override
	public void clearCache(boolean includeDiskFiles) {
	}

	@Override
	public void clearHistory() {
	}

	@Override
	public Object callModule(String tag, String method, UZModuleContext jsContext) {
		return moduleManager.call(tag, method, jsContext);
	}

	@Override
	public String getModuleScript(String dm) {
		return moduleManager.getScript(dm);
	}

	@Override
	public int getPageWidth() {
		return frameCallback.getPageWidth();
	}

	@Override
	public int getPageHeight() {
		return frameCallback.getPageHeight();
	}

	public void addFlag(int flag) {
		// Equivalent to flags | flag: with flags 2, adding 64 gives 66.
		this.flags = (this.flags & ~flag) | (flag & flag);
	}

	public void removeFlag(int flag) {
		// Equivalent to flags & ~flag: removing 64 from 66 leaves 2, and passing ~64 clears every
		// bit except 64.
		this.flags = (this.flags & ~flag) | (0 & flag);
	}

	private boolean hasFlagsSet() {
		// 60 is 4|8|16|32, the four swipe bits set for event types 15 to 18.
		return (this.flags & 60) != 0;
	}

	private void updateGestureFlag(boolean enable, int flag) {
		if (enable) {
			addFlag(flag);
			// The detector is created on first use and kept after the bits are cleared again.
			initGestureDetector();
		} else {
			removeFlag(flag);
		}
	}

	private boolean hasTouchFlag() {
		return (this.flags & 1) != 0;
	}

	private boolean isFlagFree() {
		return !hasTouchFlag() && !hasFlagsSet();
	}

	private void initGestureDetector() {
		if (gestureDetector != null) {
			return;
		}
		int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		gestureDetector = new FlingGestureDetector(touchSlop, density) {

			@Override
			public void onTap() {
				if (hasTouchFlag()) {
					fireEventCallback(13, null, null);
				}
			}

			@Override
			public void onFling(int direction) {
				if (hasFlagsSet()) {
					// The direction value is looked up directly as an event type, so the fling
					// only reaches a callback stored under that same number.
					fireEventCallback(direction, null, null);
				}
			}
		};
	}

	@Override
	public WebViewProvider getWebViewProvider(){
		if (webViewProvider == null){
			webViewProvider = new WebViewProvider(this);
		}
		return webViewProvider;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!interceptTouch) {
			return super.onInterceptTouchEvent(ev);
		}
		// When interception is on, events the parent does not intercept are also passed to this
		// view's own onTouchEvent, so it sees them while its children still receive them.
		boolean intercept = super.onInterceptTouchEvent(ev);
		if (!intercept) {
			onTouchEvent(ev);
		}
		return intercept;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector only sees events while the tap bit or a swipe bit is set; either way the
		// event continues to the children.
		if (isFlagFree()) {
			return super.dispatchTouchEvent(ev);
		}

		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean handleKeyEvent(int eventCode) {
		int targetFlag;
		switch (eventCode) {
			// The key is reported as consumed only when its bit is set; the stored callback is not
			// fired here. For example, BACK with bit 128 set returns true.
			case KeyEvent.KEYCODE_BACK:
				targetFlag = 128;
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				targetFlag = 512;
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				targetFlag = 1024;
				break;
			case KeyEvent.KEYCODE_MENU:
				targetFlag = 256;
				break;
			// Key code 1000 fires event 14 only when bit 2048 is set; without it, it falls through
			// to default and returns false.
			case 1000:
				if ((this.flags & 2048) != 0) {
					fireEventCallback(14, null, null);
					return true;
				}
			default:
				return false;
		}

		if ((this.flags & targetFlag) != 0) {
			return true;
		}
		return false;
	}

	private void updateFlag(boolean enable, int flag) {
		if (enable) {
			addFlag(flag);
		} else {
			removeFlag(flag);
		}
	}

	@Override
	public void setLockScroll(boolean locked) {
		if (locked) {
			addFlag(64);
		} else {
			removeFlag(64);
		}
	}

	@Override
	public boolean isLockScroll() {
		return (this.flags & 64) != 0;
	}

	@Override
	public void evaluate(String js, ExecCallback cb) {
	}

	public void notifyEvent(int evtype, int progress, String title, String url) {
		// Events after destroy are dropped, because frameCallback has been nulled by then.
		if (isDestroyed()) {
			return;
		}
		frameCallback.dispatchEvent(getFrameTitle(), evtype, progress, title, url);
	}

	@Override
	public int getWidthDp() {
		return AppConfig.getInstance().pxToDp(getWidth());
	}

	@Override
	public int getHeightDp() {
		return AppConfig.getInstance().pxToDp(getHeight());
	}

	@Override
	public void addEventCallback(ModuleCallback cb) {
		int evtype = cb.eventType;
		// Disabled callbacks are ignored, and one the host takes through interceptAddEvent is
		// never stored here. A second callback of the same type replaces the first and repeats
		// that type's side effects.
		if (cb.isDisabled()) {
			return;
		}
		if (frameCallback.interceptAddEvent(cb)) {
			return;
		}
		eventCallbacks.put(evtype, cb);
		switch (evtype) {
			case 21:
				ScreenUtil.from(activity).enableEvent(21);
				break;
			case 22:
				ScreenUtil.from(activity).enableEvent(22);
				break;
			case 4:
			case 5:
				registerAppState();
				break;
			case 14:
				addFlag(2048);
				break;
			case 20:
				registerBackKey();
				break;
			case 9:
				addFlag(128);
				break;
			case 10:
				addFlag(256);
				break;
			case 11:
				addFlag(512);
				break;
			case 12:
				addFlag(1024);
				break;
			case 13:
				updateGestureFlag(true, 1);
				break;
			case 6:
				// The threshold is given in dp and converted to pixels by setScrollThreshold.
				setScrollThreshold(cb.getInt("threshold"));
				break;
			case 7:
				if (scrollEventSeen) {
					fireEventCallback(7, null, null);
				}
				break;
			case 28:
				// The timeout is given in seconds; zero or a negative value leaves the screen
				// setting unchanged.
				applyTimeout(true, cb.getInt("timeout"));
				break;
			case 15:
				updateGestureFlag(true, 4);
				break;
			case 16:
				updateGestureFlag(true, 8);
				break;
			case 17:
				updateGestureFlag(true, 16);
				break;
			case 18:
				updateGestureFlag(true, 32);
				break;
		}
	}

	@Override
	public void removeEventCallback(int evtype) {
		// The host may consume the removal; when no callback of this type was stored, no flags or
		// listeners change.
		if (frameCallback.interceptRemoveEvent(evtype)) {
			return;
		}
		ModuleCallback cb = eventCallbacks.remove(evtype);
		if (cb == null) {
			return;
		}
		switch (evtype) {
			case 4:
			case 5:
				// The app-state listener serves both event 4 and event 5, so it stays registered
				// until neither is stored.
				if (!eventCallbacks.containsKey(4) && !eventCallbacks.containsKey(5)) {
					unregisterAppState();
				}
				break;
			case 14:
				removeFlag(2048);
				break;
			case 20:
				unregisterBackKey();
				break;
			case 9:
				removeFlag(128);
				break;
			case 10:
				removeFlag(256);
				break;
			case 28:
				applyTimeout(false, 0);
				break;
			case 11:
				removeFlag(512);
				break;
			case 12:
				removeFlag(1024);
				break;
			case 13:
				updateGestureFlag(false, 1);
				break;
			case 15:
				updateGestureFlag(false, 4);
				break;
			case 16:
				updateGestureFlag(false, 8);
				break;
			case 17:
				updateGestureFlag(false, 16);
				break;
			case 18:
				updateGestureFlag(false, 32);
				break;
			case 6:
				updateFlag(false, 2);
				break;
		}
	}

	@Override
	public boolean fireEventCallback(int evtype, JSONObject ret, String errDes) {
		ModuleCallback cb = null;
		if (!eventCallbacks.isEmpty()) {
			cb = eventCallbacks.get(evtype);
		}
		if (cb != null) {
			// A non-null JSON result is delivered as is; otherwise errDes is sent as the string
			// result. Returns true only when a stored callback received it.
			if (ret != null) {
				cb.success(ret, false);
			} else {
				cb.success(errDes, false, false);
			}
			return true;
		}

		// no listener yet: remember that these events already happened
		if (evtype == 7) {
			scrollEventSeen = true;
		}
		if (evtype == 26) {
			pendingEvent26 = true;
		}
		return false;
	}

	private void registerBackKey() {
		// At most one back-key listener per frame; repeated registration is a no-op.
		if (backKeyListener != null) {
			return;
		}

		backKeyListener = new BackKeyMonitor.Listener() {

			@Override
			public void onBackKey() {
				fireEventCallback(20, null, null);
			}
		};
		BackKeyMonitor.get(activity).addListener(backKeyListener);
	}

	private void unregisterBackKey() {
		if (backKeyListener != null) {
			BackKeyMonitor.get(activity).removeListener(backKeyListener);
			backKeyListener = null;
		}
	}

	private void registerAppState() {
		if (appStateListener == null) {
			appStateListener = new AppStateListener() {

				@Override
				public void onStateChanged(boolean visible, JSONObject state) {
					// Hidden maps to event 5 and visible to event 4.
					if (!visible) {
						fireEventCallback(5, state, "");
					} else {
						fireEventCallback(4, state, "");
					}
				}
			};
		}
		AppStateMonitor.get(activity).register(appStateListener);
	}

	private void unregisterAppState() {
		// Runs before destroy nulls activity, because AppStateMonitor.get needs it.
		if (appStateListener != null) {
			AppStateMonitor.get(activity).unregister(appStateListener);
			appStateListener = null;
		}
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params,
							   String url, boolean fromModule, boolean blocks) {
		if (isDestroyed()) {
			return;
		}
		frameCallback.addContentView(view, params, url, fromModule, blocks);
	}

	@Override
	public void removeContentView(View view) {
		if (isDestroyed()) {
			return;
		}
		frameCallback.removeContentView(view);
	}

	@Override
	public PageContext getFrameCallback() {
		return frameCallback;
	}

	@Override
	public boolean isCustomDisplay() {
		// Modes: 0 normal, 1 popup, 3 float; every non-zero mode counts as custom display.
		return displayMode != 0;
	}

	@Override
	public boolean isPopupMode() {
		return displayMode == 1;
	}

	@Override
	public boolean isFloatMode() {
		return displayMode == 3;
	}

	@Override
	public boolean isNormalMode() {
		return displayMode == 0;
	}

	@Override
	public String getHostUrl() {
		if (isDestroyed()) {
			return null;
		}
		return frameCallback.getHostUrl();
	}

	@Override
	public String getPageUrl() {
		if (isDestroyed()) {
			return "";
		}
		// Never returns null, so callers can use the result without a null check.
		return pageUrl != null ? pageUrl : "";
	}

	@Override
	public void setPageUrl(String url) {
		this.pageUrl = url;
	}

	@Override
	public ModulePageContext getPageHost() {
		if (isDestroyed()) {
			return null;
		}
		return frameCallback.getPageHost();
	}

	@Override
	public void setPageContext(ModulePageContext ctx) {
		this.pageContext = ctx;
	}

	@Override
	public ModulePageContext getPageContextOrDefault() {
		if (isDestroyed()) {
			return null;
		}
		// Without a stored context, a new empty ModulePageContext is built on each call; it is not
		// kept.
		return pageContext != null ? pageContext : new ModulePageContext(null);
	}

	@Override
	public void setExtraConfig(ExtraConfig ext) {
		this.extraConfig = ext;
	}

	@Override
	public ExtraConfig getExtraConfig() {
		return extraConfig;
	}

	@Override
	public FrameConfig getFrameConfig() {
		if (isDestroyed()) {
			return null;
		}
		return frameCallback.getFrameConfig();
	}

	public UZWidgetInfo getWidgetInfo() {
		if (isDestroyed()) {
			return null;
		}
		return frameCallback.getFrameConfig().getWidgetInfo();
	}

	@Override
	public void notifyParent(final FrameEvent ev, boolean msg) {
		// The parent is cast to FrameContainer, so this frame may only be attached to one of those
		// or to nothing.
		FrameContainer frame = (FrameContainer) getParent();
		if (frame != null) {
			frame.onChildEvent(ev, msg);
		}
	}

	@Override
	public void notifyParentShow() {
		FrameContainer frame = (FrameContainer) getParent();
		if (frame != null) {
			frame.onChildShow();
		}
	}

	@Override
	public void notifyParentHide() {
		FrameContainer frame = (FrameContainer) getParent();
		if (frame != null) {
			frame.onChildHide();
		}
	}

	@Override
	public boolean canNestedScrollUp(boolean forced) {
		if (isDestroyed()) {
			return false;
		}
		return false;
	}

	@Override
	public boolean canNestedScrollDown(boolean forced) {
		if (isDestroyed()) {
			return false;
		}
		return false;
	}

	@Override
	public boolean pageUp(boolean top) {
		return false;
	}

	@Override
	public boolean pageDown(boolean bottom) {
		return false;
	}

	@Override
	public boolean scrollByPixels(int x, int y) {
		if (isDestroyed()) {
			return false;
		}
		super.scrollBy(x, y);
		invalidate();
		return true;
	}

	@Override
	public boolean scrollToPixels(int x, int y) {
		if (isDestroyed()) {
			return false;
		}
		super.scrollTo(x, y);
		invalidate();
		return true;
	}

	@Override
	public boolean postFrameTask(Runnable task, long delay) {
		// While the view is shown, the task runs on this view's message queue; otherwise it goes
		// to TaskRunner, and a zero or negative delay is posted without delay. Always returns
		// true.
		if (this.isShown()) {
			postDelayed(task, delay);
		} else {
			if (delay > 0) {
				TaskRunner.postDelayed(task, delay);
			} else {
				TaskRunner.post(task);
			}
		}
		return true;
	}

	private void setScrollThreshold(int threshold) {
		// For example, 50 dp at density 2 gives 100 px; setting bit 2 turns on the bottom
		// detection in onOverScrolled and onScrollEnd.
		scrollThresholdPx = (int) (threshold * density);
		updateFlag(true, 2);
	}

	private void applyTimeout(boolean enabled, int timeout) {
		if (enabled && timeout <= 0) {
			return;
		}
		// Seconds are turned into milliseconds; a disable call passes 0.
		ScreenUtil.from(activity).setTimeout(enabled, timeout * 1000);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (!hasScrollFlag()) {
			return;
		}

		clampedBottom = false;
		// A vertical clamp with a positive scroll position means the bottom edge was hit, so the
		// end is reported at once.
		if (clampedY && scrollY > 0) {
			clampedBottom = true;
			onScrollEnd();
			return;
		}

		int contentHeightPx = (int) (getContentHeight() * density);
		int thresholdPx = contentHeightPx - scrollThresholdPx;
		int currentBottom = scrollY + getHeight();
		// The bottom is reported only when the visible bottom is inside the threshold zone and the
		// page either moved down more than bottomThresholdPx since the last call or sits exactly
		// at the content end. With a content height of 1000 at density 2 (2000 px) and a threshold
		// of 100 px, the zone starts at 1900; height 800 and scrollY 1150 give a bottom of 1950,
		// and a move from 1140 (10 px > 3) fires it.
		boolean pageBottom = scrollY - lastScrollY > bottomThresholdPx || currentBottom == contentHeightPx;
		lastScrollY = scrollY;
		if (currentBottom < thresholdPx || !pageBottom) {
			return;
		}
		onScrollEnd();
	}

	@Override
	public void onScrollChanged(int scrollY) {
	}

	@Override
	public void onScrollEnd() {
		if (!hasScrollFlag()) {
			return;
		}
		long currentTime = SystemClock.uptimeMillis();
		long elapsed = (currentTime - lastScrollTime);
		// The timestamp is updated even when the event is suppressed, so calls spaced 200 ms apart
		// keep suppressing each other. Only a gap of more than 260 ms since the previous call
		// fires event 6.
		lastScrollTime = currentTime;
		if (elapsed > 260L) {
			fireEventCallback(6, null, "");
		}
	}

	private boolean hasScrollFlag() {
		return (this.flags & 2) != 0;
	}

	@Override
	public void destroy() {
		// Listeners are removed and modules released before activity and moduleManager are nulled,
		// since those steps need them; a second call returns at once.
		if (isDestroyed()) {
			return;
		}
		unregisterBackKey();
		unregisterAppState();

		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}

		moduleManager.release();
		eventCallbacks.clear();

		moduleManager = null;
		frameCallback = null;
		activity = null;

		clearCache(false);

		markDestroyed();
	}

	@Override
	public String toString() {
		// Produces text such as frame[title]@1a2b3c.
		return new StringBuilder("frame[")
				.append(getFrameTitle())
				.append("]")
				.append("@")
				.append(Integer.toHexString(hashCode()))
				.toString();
	}

	@Override
	public boolean isDestroyed() {
		return destroyed;
	}

	public final void markDestroyed() {
		this.destroyed = true;
	}

	@Override
	public View asView() {
		return this;
	}

	@Override
	public int getContentHeight() {
		return 0;
	}

	@Override
	public void bindContent(ContentHolder wrapper, String name) {
	}

	@Override
	public void loadData(String data, String mimeType, String encoding) {
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
	}

	@Override
	public void onUrlChanged(String url) {
	}

	@Override
	public void onPageShown() {
	}

	@Override
	public void onPageHidden() {
	}

	@Override
	public void setPageActive(boolean active) {
	}

	public final void loadInternal(String url, String data, String mimeType) {
	}

	@Override
	public void loadContent(String url, String data) {
		// Empty data is ignored. With a URL, the data goes to loadInternal with no MIME type;
		// without one, it is loaded as HTML in UTF-8.
		if (StringUtils.isEmpty(data)) {
			return;
		}

		if (!StringUtils.isEmpty(url)) {
			loadInternal(url, data, (String) null);
		} else {
			loadData(data, HTML_MIME_TYPE, "UTF-8");
		}
	}

	@Override
	public void loadPage(String url, PageLoadOptions opts) {
		if (StringUtils.isEmpty(url)) {
			return;
		}

		// The "http" prefix also matches https URLs.
		if (url.startsWith("http")) {
			setForceReload(true);
		} else {
			setForceReload(false);
		}

		// Without options, only loadPageTitle runs; the URL is loaded only when options are given.
		if (opts == null) {
			loadPageTitle(url);
		} else {
			String referer = opts.getReferer();
			if (referer != null) {
				setReferer(referer);
			}

			loadUrl(url, opts);
		}
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void pauseTimers() {
	}

	@Override
	public void resumeTimers() {
	}

	@Override
	public int getEdgePosition(int direction) {
		// Edges are measured on the parent when attached, else on this view itself; any direction
		// other than the four Gravity sides gives 0.
		View self = (View) getParent();
		if (self == null) {
			self = this;
		}

		int position = 0;
		if (direction == Gravity.TOP) {
			position = self.getTop();
		}
		else if (direction == Gravity.LEFT) {
			position = self.getLeft();
		}
		else if (direction == Gravity.BOTTOM) {
			position = self.getBottom();
		}
		else if (direction == Gravity.RIGHT) {
			position = self.getRight();
		}
		return position;
	}

	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public Bitmap getFavicon() {
		return null;
	}

	@Override
	public int getProgress() {
		return 0;
	}

	@Override
	public boolean canGoBackOrForward(int i) {
		return false;
	}

	@Override
	public void goBackOrForward(int i) {
	}

	@Override
	public void reload() {
	}

	@Override
	public String getFrameTitle() {
		return this.title;
	}

	@Override
	public void setFrameTitle(final String title) {
		this.title = title;
	}

	public void loadPageTitle(final String pageUrl) {
		if (isDestroyed()) {
			return;
		}

	}
}
