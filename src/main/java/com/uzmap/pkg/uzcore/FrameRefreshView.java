/*
 * Wraps a web view in a frame that adds pull-to-refresh at the top and an elastic pull past the
 * bottom. The content moves through scrollBy and scrollTo, and a Scroller driven from
 * computeScroll animates it back. onInterceptTouchEvent claims a vertical move beyond the touch
 * slop when the web view sits at that edge, and sets pullingDown or pullingUp. onTouchEvent then
 * drags the content, and onRelease either starts a refresh or scrolls back. ensureHeader creates
 * the refresh header lazily, and stores its threshold negated so it compares directly with the
 * negative scrollY of a pull-down. The frame also hosts an optional thin progress bar and runs one
 * view animation at a time, reporting the end through a one-shot callback.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.common.widget.ProgressView;
import com.uzmap.pkg.uzcore.external.Callback;
import com.uzmap.pkg.uzcore.external.ViewUtils;
import com.uzmap.pkg.uzcore.external.widget.HeaderFactory;
import com.uzmap.pkg.uzcore.uzmodule.RefreshHeader;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.contexts.AnimatedAction;
import com.uzmap.pkg.uzcore.uzmodule.contexts.RefreshInfo;

import org.json.JSONObject;

public class FrameRefreshView extends FrameLayout {

	/**
	 * Half the platform touch slop, read once when the class loads and shared by every instance; a
	 * move must exceed it before a pull is recognised.
	 */
	private static int touchSlop = DeviceScreen.getInstance().touchSlop / 2;

	/**
	 * Scales the web content height, which is in CSS pixels, to screen pixels in the pre-API-14
	 * bottom check.
	 */
	private static float density = DeviceScreen.getInstance().density;

	private boolean animating;

	private boolean pullingUp;

	private boolean pullingDown;

	private boolean autoRefreshing;

	private int lastTouchY;

	private int headerHeight;

	/**
	 * 0 while a pull has not passed the threshold, and also while a refresh runs; 1 once it has
	 * passed. The same numbers go to the header's onStateChange.
	 */
	private int state;

	/**
	 * Negative scroll position that counts as far enough to refresh; a header threshold of 150 px
	 * is stored as -150.
	 */
	private int refreshThreshold;

	private Scroller scroller;

	private RefreshHeader refreshHeader;

	private ProgressView progressBar;

	private boolean progressVisible;

	private FrameWebView webView;

	private CssLayout cssLayout;

	private AnimationState pullView;

	private Callback callback;

	private UZModuleContext moduleContext;

	private String headerName;

	/**
	 * True from startRefresh until finishRefresh; while set, new pull gestures are not intercepted
	 * and startAutoRefresh does nothing.
	 */
	private boolean refreshTriggered;

	private boolean refreshEnabled;

	private boolean touchEnabled;
	
	private boolean loaded;
	
	private DialogOptions refreshConfig;

	public FrameRefreshView(Context context) {
		super(context);
		// The decelerate interpolator makes each snap-back and refresh scroll slow down as it
		// nears its end.
		scroller = new Scroller(context, new DecelerateInterpolator());
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		// Completion is deferred to the message queue; if posting fails, the callback runs at once
		// so it still fires.
		if (!post(resetRunnable)) {
			fireCallback();
		}
	}

	/**
	 * Shared by onAnimationEnd and the animation listener in runAnimatedAction. fireCallback
	 * clears the callback on its first run, so if both post this, the second run does nothing.
	 */
	private Runnable resetRunnable = new Runnable() {

		@Override
		public void run() {
			fireCallback();
		}
	};
	
	/**
	 * Rebuilds the RelativeLayout params with margins moved by (x, y), so the parent must be a
	 * RelativeLayout. A negative width or height counts as the parent's size. If the view
	 * overflows the right edge or fills the parent width, the right margin turns negative:
	 * parentWidth=1080, left=100, newWidth=1080 gives -100, keeping the full width.
	 */
	private void offsetLayout(int x, int y) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		int left = lp.leftMargin + x;
		int top = lp.topMargin + y;
		int width = lp.width;
		int height = lp.height;
		RelativeLayout.LayoutParams rlp = ViewUtils.createRelativeLayoutParams(width, height);
		View parent = (View) getParent();
		int parentWidth = parent.getRight();
		int parentHeight = parent.getBottom();
		int newWidth = width < 0 ? parentWidth: width;
		int newHeight = height < 0 ? parentHeight: height;
		
		int rightMargin = left + newWidth;
		if (rightMargin > parentWidth || newWidth == parentWidth) {
			rightMargin = parentWidth -  rightMargin;
		} else {
			rightMargin = 0;
		}
		rlp.rightMargin = rightMargin;
		
		int bottomMargin = top + newHeight;
		boolean addTop = false;
		if (bottomMargin > parentHeight || newHeight == parentHeight) {
			bottomMargin = parentHeight - bottomMargin;
		} else {
			// A view whose bottom lands exactly on the parent's top edge gets its top margin moved
			// down one pixel: top=-200 with height 200 gives bottom 0, so top becomes -199.
			if (bottomMargin == 0) {
				addTop = true;
			}
			bottomMargin = 0;
		}
		rlp.bottomMargin = bottomMargin;
		top = addTop ? (top + 1) : top;
		rlp.topMargin = top;
		rlp.leftMargin = left;
		setLayoutParams(rlp);
	}

	/**
	 * Finger down (diffY > 0) moves the content by half the distance. Finger up moves it by 0.7
	 * and is clamped so scrollY never passes 0. For example, scrollY=-40 and diffY=-100 give -70,
	 * then -40, ending at 0 without a state update.
	 */
	private void pullDown(int diffY) {
		int scrollY = getScrollY();
		if (diffY <= 0) {
			diffY = (int) (diffY * 0.7f);
			int byY = scrollY - diffY;
			if (byY >= 0) {
				diffY += byY;
				scrollBy(0, -diffY);
				return;
			}
		} else {
			diffY = (int) (diffY * 0.5f);
		}
		scrollBy(0, -diffY);
		// The header sees the scrollY from before this move, so its state lags the visible
		// position by one move event.
		updateRefreshState(scrollY);
	}

	/**
	 * Mirror of pullDown for the bottom edge, where scrollY is positive. Finger down is clamped at
	 * 0: scrollY=30 and diffY=100 give 70, then 30, ending at 0. Pulling up never affects
	 * refresh state.
	 */
	private void pullUp(int diffY) {
		int scrollY = getScrollY();
		if (diffY < 0) {
			diffY = (int) (diffY * 0.5f);
		} else {
			diffY = (int) (diffY * 0.7f);
			int byY = scrollY - diffY;
			if (byY <= 0) {
				diffY += byY;
				scrollBy(0, -diffY);
				return;
			}
		}
		scrollBy(0, -diffY);
	}

	/**
	 * Reports each scroll position to the header and changes state only when the threshold is
	 * crossed. With threshold -150, scrollY -160 in state 0 switches to 1, and a later -140
	 * switches back to 0.
	 */
	private void updateRefreshState(int scrollY) {
		if (!refreshEnabled) {
			return;
		}
		refreshHeader.onScrollY(scrollY);
		if (scrollY <= refreshThreshold && isState(0)) {
			refreshHeader.onStateChange(1);
			setState(1);
			if (refreshTriggered) {
				refreshTriggered = false;
			}
		} else if (scrollY > refreshThreshold && isState(1)) {
			refreshHeader.onStateChange(0);
			setState(0);
		}
	}

	private void setState(int state) {
		this.state = state;
	}

	private boolean isState(int state) {
		return this.state == state ? true : false;
	}

	/**
	 * A pull-down released at or beyond the threshold starts a refresh; any other pull-down, and
	 * every pull-up, springs back to 0.
	 */
	private void onRelease() {
		int scrollY = getScrollY();
		if (pullingDown) {
			if (refreshEnabled) {
				if (scrollY <= refreshThreshold) {
					startRefresh();
				} else {
					scrollBackToTop();
				}
			} else {
				scrollBackToTop();
			}
		} else if (pullingUp) {
			scrollBackToBottom();
		}
	}

	/**
	 * Animates to the threshold rather than to 0, so the header stays in view while the refresh
	 * runs, and reports the start to the module context.
	 */
	private void startRefresh() {
		refreshTriggered = true;
		setState(0);
		int scrollY = getScrollY();
		int endY = refreshThreshold;
		if (refreshEnabled) {
			refreshHeader.onRefresh();
		}
		scroller.startScroll(0, scrollY, 0, endY - scrollY);
		invalidate();
		if (moduleContext != null) {
			moduleContext.success("", true, false);
		}
	}

	private void scrollBackToTop() {
		int scrollY = getScrollY();
		int endY = 0;
		scroller.startScroll(0, scrollY, 0, endY - scrollY);
		postInvalidate();
	}

	/**
	 * The scroller runs from -scrollY up to 0, and computeScroll negates it while pullingUp;
	 * scrollY 80 animates from 80 back down to 0.
	 */
	private void scrollBackToBottom() {
		int scrollY = getScrollY();
		int endY = 0;
		scroller.startScroll(0, -scrollY, 0, scrollY - endY);
		postInvalidate();
	}

	/**
	 * Does nothing unless a refresh is running and a header exists, so endRefresh with no refresh
	 * pending is ignored.
	 */
	private void finishRefresh() {
		if (!refreshTriggered || refreshHeader == null) {
			return;
		}

		if (refreshEnabled) {
			refreshHeader.onRelease();
		}
		scrollBackToTop();
		clearRefreshPending();
	}

	private void clearRefreshPending() {
		refreshTriggered = false;
	}

	/**
	 * Runs once per frame. A named header comes from the factory; if that yields null,
	 * loadHeaderResource reports a JS error and a default HeaderFactory is used.
	 */
	private void ensureHeader() {
		if (refreshHeader == null) {
			if (!StringUtils.isEmpty(headerName)) {
				refreshHeader = HeaderFactory.create(headerName);
				loadHeaderResource();
			}
			if (refreshHeader == null) {
				refreshHeader = new HeaderFactory();
			}
			View header = refreshHeader.onCreateView(getContext());
			int refreshThreshold = refreshHeader
					.getRefreshingThreshold(getContext());
			if (refreshThreshold <= 0) {
				// Without a positive threshold from the header, the toolbar height is used.
				refreshThreshold = DeviceScreen.getInstance().toolbarHeight;
			}
			this.refreshThreshold = -refreshThreshold;
			int height = refreshHeader.getViewHeight(getContext());
			if (height <= 0) {
				// A fallback height of two thirds of the screen with integer division: 1920 gives
				// 640 * 2 = 1280.
				height = ((DeviceScreen.getInstance().screenHeight) / 3) * 2;
			}
			headerHeight = height;
			LayoutParams lp = ViewUtils.createFrameLayoutParams(
					ViewUtils.defaultLayoutWidth, headerHeight);
			// The negative top margin parks the header just above the content, so only a negative
			// scrollY brings it into view.
			lp.topMargin = -headerHeight;
			lp.gravity = Gravity.TOP;
			refreshHeader.onSetVisibility(GONE);
			addView(header, lp);
		}
	}

	private boolean isAtTop() {
		return webView.getScrollY() == 0 ? true : false;
	}

	/**
	 * Before API 14 this needs an exact pixel match, for example content 1000 * density 3 = 3000
	 * equal to scrollY 2000 + height 1000.
	 */
	private boolean isAtBottom() {
		final boolean bottom;
		if (ViewUtils.sdkInt < 14) {
			bottom = (int) (webView.getContentHeight() * density) == webView.getScrollY()
					+ webView.getHeight();
		} else {
			bottom = !webView.canScrollVertically(1);
		}
		return bottom;
	}

	/**
	 * One-shot: the callback is cleared after it runs, so later calls do nothing until a new
	 * callback is set.
	 */
	private void fireCallback() {
		if (callback != null) {
			callback.onComplete();
			setCallback(null);
		}
	}

	private void loadHeaderResource() {
		if (refreshHeader == null) {
			String errMsg = UiStrings.getUnboundRefreshMessage(headerName);
			ActivityPageManager.getOrNull((Activity) getContext()).deliverJsError(errMsg);
		}
	}

	final FrameWebView getWebView() {
		return webView;
	}

	/**
	 * Maps 0–100 onto the bar's 0–10000 range, so 45 becomes 4500; any value of 100 or more fills
	 * the bar, then hides it.
	 */
	final void setProgress(int val) {
		if (progressBar != null) {
			if (val < 100) {
				if (!progressVisible) {
					progressBar.setVisibility(VISIBLE);
					progressVisible = true;
				}
				progressBar.setProgress(val * 10000 / 100);
			} else {
				progressBar.setProgress(10000);
				progressBar.setVisibility(GONE);
				progressVisible = false;
			}
		}
	}

	/**
	 * Non-overlay content is placed inside the web view; overlay content is added over this frame
	 * and above the web view.
	 */
	final void addContent(View content, boolean overlay, boolean visible) {
		if (!overlay) {
			webView.addCustomView(content, visible);
		} else {
			addView(content);
		}
	}

	/**
	 * Most other methods dereference webView, so this must run before touch handling or loading.
	 * The header is only named here and is built later by ensureHeader.
	 */
	final void bindWebView(FrameWebView webView, String headerName) {
		this.webView = webView;
		LayoutParams lp = ViewUtils.createFrameLayoutParams(
				ViewUtils.defaultLayoutWidth, ViewUtils.defaultLayoutWidth);
		webView.setLayoutParams(lp);
		addView(webView);
		this.headerName = headerName;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setTouchEnabled(boolean enabled) {
		this.touchEnabled = enabled;
	}

	public void setPullView(AnimationState pullView) {
		this.pullView = pullView;
	}

	final void setCssLayout(CssLayout cssLayout) {
		this.cssLayout = cssLayout;
	}
	
	/**
	 * In alert mode the web view's progress dialog is used and no bar is created, and if no web
	 * view is bound yet nothing changes. Otherwise a 3dp bar is created once and starts hidden
	 * through setProgress(100).
	 */
	final void setRefreshConfig(DialogOptions config) {
		if (config != null) {
			refreshConfig = config;
			if (config.isAlert()) {
				if (webView != null) {
					webView.setProgressDialogEnabled(true);
				}
			} else {
				if (progressBar == null) {
					progressBar = new ProgressView(getContext(), config.color);
					int height = UZCoreUtil.dipToPix(3);
					LayoutParams lp = ViewUtils.createFrameLayoutParams(
							ViewUtils.defaultLayoutWidth, height);
					progressBar.setLayoutParams(lp);
					addView(progressBar);
					setProgress(100);
				}
			}
		}
	}

	final void onIdle() {

	}
	
	/**
	 * Ignored while another action is still running. onComplete runs from onAnimationEnd, or from
	 * the animation's own end where the view's is not called (an animation not driven by this
	 * view's drawing), applies a fill-after offset to the real layout, then clears the animation.
	 */
	protected void runAnimatedAction(final AnimatedAction action) {
		synchronized (this) {
			if (!isAnimating()) {
				setAnimating(true);
				Animation animation = action.getAnimation();
				animation.setAnimationListener(new Callback() {

					@Override
					public void onComplete() {
						post(resetRunnable);
					}
				});
				setCallback(new Callback() {

					@Override
					public void onComplete() {
						setAnimating(false);
						if (action.isFillAfter() && action.hasOffset()) {
							FrameRefreshView.this.offsetLayout(action.offsetX, action.offsetY);
						}
						// With fill-after, the offset has just been moved into the layout margins,
						// so dropping the animation keeps the view in place instead of applying
						// the shift twice.
						FrameRefreshView.this.clearAnimation();
						action.success(new JSONObject(), true);
					}
				});
				startAnimation(animation);
			}
		}
	}

	/**
	 * Loading with refresh-on-get-URL enables refresh whatever the visible flag says. Touch is
	 * switched on even if the frame was created without bounces.
	 */
	public void applyRefreshInfo(RefreshInfo refreshInfo,
			boolean isRefreshWhenGetURL) {
		ensureHeader();
		moduleContext = refreshInfo;
		if (isRefreshWhenGetURL) {
			refreshEnabled = true;
		} else {
			refreshEnabled = refreshInfo.visible;
		}
		refreshHeader.onSetRefreshInfo(refreshInfo);
		setTouchEnabled(true);
		if (refreshEnabled) {
			refreshHeader.onSetVisibility(VISIBLE);
		} else {
			refreshHeader.onSetVisibility(GONE);
		}
	}

	final void showProgressComplete() {
		setProgress(100);
	}

	final void loadUrl(String url) {
		if (webView != null) {
			webView.loadPage(url, null);
			// Only this sets loaded, and WebViewPager reads it to decide whether a page still
			// needs its first load and whether reload applies.
			loaded = true;
		}
	}
	
	final void reload() {
		if (webView != null) {
			String url = webView.getCurrentUrl();
			if (url == null) {
				// A page with no current URL is reloaded with an empty string rather than null.
				url = "";
			}
			webView.loadPage(url, null);
		}
	}

	void setAnimating(boolean animating) {
		this.animating = animating;
	}

	final boolean isLoaded() {
		return loaded;
	}

	/**
	 * Runs on every frame requested by invalidate; the active flag decides how the scroller's Y
	 * maps to the scroll position. In auto refresh with threshold -150, y runs from 0 to 300 and
	 * the content scrolls from 0 to -300, moving the header into state 1 on the way.
	 */
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			if (pullingDown) {
				scrollTo(0, y);
			} else if (pullingUp) {
				scrollTo(0, -y);
			} else if (autoRefreshing) {
				scrollTo(0, -y);
				updateRefreshState(getScrollY());
			}
			postInvalidate();
			// Reaching 0 ends the gesture, so the next intercept starts from a clean state.
			if (y == 0) {
				pullingDown = false;
				pullingUp = false;
			}
		} else if (autoRefreshing) {
			autoRefreshing = false;
			pullingDown = true;
			onRelease();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!touchEnabled) {
			return super.onInterceptTouchEvent(ev);
		}
		int action = ev.getAction();
		int y = (int) ev.getRawY();
		boolean intercept = false;
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			int diffY = y - lastTouchY;
			boolean valid = Math.abs(diffY) > touchSlop;
			if (diffY > 0 && valid) {
				// 下拉
				if (isAtTop() && !refreshTriggered) {
					pullingDown = true;
					intercept = true;
					// lastTouchY is left unchanged on intercept, so the first move in onTouchEvent
					// also applies the slop distance already travelled.
					break;
				}
			} else if (diffY < 0 && valid) {
				// 上划
				if (isAtBottom() && !refreshTriggered) {
					pullingUp = true;
					webView.onPullUpAtBottom();
					intercept = true;
					break;
				}
			}
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_DOWN:
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled) {
			return super.onTouchEvent(event);
		}
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int diffY = y - lastTouchY;
			if (pullingDown) {
				pullDown(diffY);
			} else if (pullingUp) {
				pullUp(diffY);
			}
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			onRelease();
			break;
		}
		return true;
	}
	
	public void endRefresh() {
		finishRefresh();
	}
	
	/**
	 * Ignored while an auto refresh or a refresh is running or the scroller is still moving. A
	 * frame with refresh disabled is switched on through the header's onForceRefresh.
	 */
	public void startAutoRefresh() {
		ensureHeader();
		if (autoRefreshing || refreshTriggered || !scroller.isFinished()) {
			return;
		}
		autoRefreshing = true;
		if (!refreshEnabled) {
			setTouchEnabled(true);
			refreshHeader.onForceRefresh();
			refreshEnabled = true;
		}
		// Scrolls twice the threshold distance, so the release in computeScroll always lands past
		// the threshold.
		scroller.startScroll(0, 0, 0, -refreshThreshold * 2);
		invalidate();
	}

	boolean isAnimating() {
		return animating;
	}

	public AnimationState getPullView() {
		return pullView;
	}
	
	/**
	 * True only when a pull view is set and not hidden.
	 */
	public boolean isRefreshAvailable() {
		return pullView != null && !pullView.isHidden() ? true : false;
	}
	
	final CssLayout getCssLayout() {
		return cssLayout;
	}
	
	final DialogOptions getRefreshConfig() {
		return refreshConfig;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("frameh[");
		sb.append(webView != null ? webView.getName() : "null").append("]");
		return sb.append("@").append(Integer.toHexString(hashCode())).toString();
	}

}
