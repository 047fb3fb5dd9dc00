/*
 * Hosts a center page and optional left and right drawer pages inside one DrawerLayout, and
 * presents them to callers as a single PageHost. bindModuleContext builds each page as a
 * DrawerPageView from a DrawerModuleContext. After that, most PageHost calls go to the center page
 * alone, while lifecycle calls, HTML5 events and destroy reach every page that exists. The back
 * key closes an open drawer before the center page sees it. centerPage stays null until
 * bindModuleContext runs, so most forwarding methods must be called after it.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.config.AppConfig;
import com.uzmap.pkg.uzcore.external.Callback;
import com.uzmap.pkg.uzcore.external.ViewUtils;
import com.uzmap.pkg.uzcore.page.PageHost;
import com.uzmap.pkg.uzcore.uzmodule.contexts.ModuleCallback;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.contexts.DrawerModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.contexts.DrawerPageSpec;
import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.uzmodule.contexts.Html5Event;
import com.uzmap.pkg.uzcore.uzmodule.contexts.ModulePageEvent;
import com.uzmap.pkg.uzkit.update.WidgetInfo;

import java.lang.reflect.Field;

public class DrawerContainer extends DrawerLayout implements PageHost {

	private String name;
	private ModuleMessage window;
	private Context context;
	/**
	 * Bit set written by addFlag and clearFlags and tested by hasFlag.
	 */
	private int flags;
	private PageHost leftPage;
	private PageHost rightPage;
	private int pageMode;
	private boolean destroyed = false;
	private Callback closeListener;
	private AnimationState animationState;
	private PageHost centerPage;
	private String pageName;
	private boolean animating;
	/**
	 * A single value compared for equality by hasStatus, unlike flags, which holds several bits at
	 * once.
	 */
	private int status;

	/**
	 * Posted from onAnimationEnd so that the close listener runs on a later pass of the message
	 * loop, not inside the animation callback.
	 */
	private Runnable closeTask = new Runnable() {
		@Override
		public void run() {
			notifyCloseListener();
		}
	};

	/**
	 * Only stores the context and window; no pages exist until bindModuleContext is called.
	 */
	public DrawerContainer(Context context, ModuleMessage window, UZModuleContext model) {
		super(context, null);
		this.context = context;
		this.window = window;
	}

	private void setAnimating(boolean animating) {
		this.animating = animating;
	}

	/**
	 * The listener is cleared after it fires, so each listener set through setCloseListener is
	 * notified at most once.
	 */
	private void notifyCloseListener() {
		if (closeListener != null) {
			closeListener.onComplete();
			setCloseListener(null);
		}
	}

	private boolean isAnyDrawerOpen() {
		return isLeftDrawerOpen() || isRightDrawerOpen();
	}

	private boolean isLeftDrawerOpen() {
		if (leftPage != null) {
			View leftDrawer = (View) leftPage;
			return isDrawerOpen(leftDrawer);
		}
		return false;
	}

	private boolean isRightDrawerOpen() {
		if (rightPage != null) {
			View rightDrawer = (View) rightPage;
			return isDrawerOpen(rightDrawer);
		}
		return false;
	}

	@Override
	public void clearFlags() {
		// ANDing with zero clears every bit, so hasFlag reports false for any flag afterwards.
		this.flags &= 0;
	}

	@Override
	public void handleKeyEvent(int keyCode, boolean isLongPress) {
		// A back press while either drawer is open closes all drawers and is consumed here; the
		// center page only receives keys that get past this check.
		if (keyCode == KeyEvent.KEYCODE_BACK && isAnyDrawerOpen()) {
			closeDrawers();
			return;
		}
		centerPage.handleKeyEvent(keyCode, isLongPress);
	}

	@Override
	public void dispatchIntent(Intent data) {
		centerPage.dispatchIntent(data);
	}

	@Override
	public void setAnimationState(AnimationState animationState) {
		this.animationState = animationState;
	}

	@Override
	public void setCloseListener(Callback closeListener) {
		this.closeListener = closeListener;
	}

    @Override
    public void bindModuleContext(UZModuleContext moduleContext) {
    	// The cast requires a DrawerModuleContext; any other UZModuleContext type throws
    	// ClassCastException.
    	DrawerModuleContext context = (DrawerModuleContext) moduleContext;
        handleObject(context.extra);
        // After this, hasStatus(2) returns true.
        setStatus(2);

        AppConfig config = window.getAppConfig();

        // The center page has no gravity in its layout params, so DrawerLayout treats it as the
        // content view; the drawer pages below are told apart by their LEFT or RIGHT gravity.
        DrawerPageView container = new DrawerPageView(this.context, window);
        container.setPageHost(this);
        container.setLayoutParams(new DrawerLayout.LayoutParams(
                ViewUtils.defaultLayoutWidth, ViewUtils.defaultLayoutWidth));
    	// A custom frame config is built on top of the app config; otherwise the app's default
    	// frame config is used. The drawer branches below choose their config the same way.
    	if (context != null && context.hasCustomConfig()) {
    		container.setFrameConfig(context.buildConfig(config));
    	} else {
    		container.setFrameConfig(config.getDefault());
    	}
    	addView(container);
        // The page is bound only after it has been added as a child of this layout.
        container.bindModuleContext(context);
        centerPage = container;

    	if (context.leftSpec != null) {
        	DrawerPageSpec spec = context.leftSpec;

            DrawerPageView drawerView = new DrawerPageView(this.context, window);
            drawerView.setPageHost(this);
            DrawerLayout.LayoutParams drawerParams = new DrawerLayout.LayoutParams(
                    ViewUtils.defaultLayoutWidth, ViewUtils.defaultLayoutWidth);
            drawerParams.gravity = Gravity.LEFT;
            drawerView.setLayoutParams(drawerParams);
        	if (spec != null && spec.hasCustomConfig()) {
	    		drawerView.setFrameConfig(spec.buildConfig(config));
	    	} else {
	    		drawerView.setFrameConfig(config.getDefault());
	    	}

    		addView(drawerView);
            drawerView.bindModuleContext(spec);
            // Edge settings from the spec are applied after the drawer is bound to that spec.
            drawerView.setLeftEdge(spec.leftEdge);
        	drawerView.setRightEdge(spec.rightEdge);
            this.leftPage = drawerView;
        }
        
        if (context.rightSpec != null) {
        	DrawerPageSpec spec = context.rightSpec;

            DrawerPageView drawerView = new DrawerPageView(this.context, window);
            drawerView.setPageHost(this);
            DrawerLayout.LayoutParams drawerParams = new DrawerLayout.LayoutParams(
                    ViewUtils.defaultLayoutWidth, ViewUtils.defaultLayoutWidth);
            drawerParams.gravity = Gravity.RIGHT;
            drawerView.setLayoutParams(drawerParams);
        	if (spec != null && spec.hasCustomConfig()) {
	    		drawerView.setFrameConfig(spec.buildConfig(config));
	    	} else {
	    		drawerView.setFrameConfig(config.getDefault());
	    	}

    		addView(drawerView);
            drawerView.bindModuleContext(spec);
            drawerView.setLeftEdge(spec.leftEdge);
        	drawerView.setRightEdge(spec.rightEdge);
            this.rightPage = drawerView;
        }

        // Maps drawer slides to page visibility: a drawer page gets onShow when fully opened and
        // onHide when fully closed. The cast holds because the only drawers added are
        // DrawerPageViews.
        addDrawerListener(new SimpleDrawerListener(){        	

			@Override
			public void onDrawerClosed(View drawerView) {
				((PageHost) drawerView).onHide();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				((PageHost) drawerView).onShow();
			}
		});
    }

	@Override
	public void dispatchHtml5Event(Html5Event event) {
		centerPage.dispatchHtml5Event(event);
		if (leftPage != null) {
			leftPage.dispatchHtml5Event(event);
		}
		if (rightPage != null) {
			rightPage.dispatchHtml5Event(event);
		}
	}

	@Override
	public void onGesture(FrameConfig config) {
	}

	@Override
	public void onPageEvent(ModulePageEvent msg) {
	}

	@Override
	public void onCallback(ModuleCallback msg) {
	}

	@Override
	public void handleObject(Object obj) {
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void dispatchActivityResult(String origin, Intent data, int resultCode) {
		centerPage.dispatchActivityResult(origin, data, resultCode);
	}

	@Override
	public void dispatchResult(boolean success, WidgetInfo info) {
		centerPage.dispatchResult(success, info);
	}

	@Override
	public void dispatchCallback(boolean successed, String tag) {
		centerPage.dispatchCallback(successed, tag);
	}

	@Override
	public void setPages(DrawerPageSpec... pages) {
		// Specs are positional: index 0 is the center, 1 the left drawer, 2 the right drawer. For
		// example, with only a right drawer and two specs, the center takes pages[0], the left
		// step is skipped because leftPage is null, and the right step is skipped because the
		// length is not 3.
		if (pages == null || pages.length == 0) {
			return;
		}

		centerPage.setPages(pages[0]);

		if (leftPage != null && 2 <= pages.length) {
			leftPage.setPages(pages[1]);
		}

		if (rightPage != null && 3 == pages.length) {
			rightPage.setPages(pages[2]);
		}
	}

	// side: 0 opens the left drawer, 1 the right one; other values report true
	public boolean openSideDrawer(int side) {
		switch(side) {
		case 0:
			// Returns false when the requested drawer is already open or was never created.
			if (!isLeftDrawerOpen() && leftPage != null) {
				View leftDrawer = (View) leftPage;
				openDrawer(leftDrawer);
				return true;
			}
			break;
		case 1:
			if (!isRightDrawerOpen() && rightPage != null) {
				View rightDrawer = (View) rightPage;
				openDrawer(rightDrawer);
				return true;
			}
			break;
		default:
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		centerPage.onPause();
		if (leftPage != null) {
			leftPage.onPause();
		}
		if (rightPage != null) {
			rightPage.onPause();
		}
	}

	@Override
	public void onFocusChanged(boolean hasFocus) {
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Checks centerPage for null, so unlike most forwarding methods it can be called before
	 * bindModuleContext; the stored pageName field is not read by getPageName, which asks the
	 * center page.
	 */
	@Override
	public void setPageName(String pageName) {
		this.pageName = pageName;
		if (centerPage != null) {
			centerPage.setPageName(pageName);
		}
	}

	@Override
	public void setLoading(boolean loading) {
		centerPage.setLoading(loading);
	}

	@Override
	public boolean hasStatus(int status) {
		return this.status == status;
	}

	@Override
	public void onStop() {
		centerPage.onStop();
		if (leftPage != null) {
			leftPage.onStop();
		}
		if (rightPage != null) {
			rightPage.onStop();
		}
	}

	@Override
	public PageHost findPage(String label) {
		// Returns the hosting page whose content holds the label, not the page that findPage
		// found. The center page is checked first, so a label that several pages hold resolves to
		// the center page.
		if (centerPage.findPage(label) != null) {
			return centerPage;
		}
		if (leftPage != null && leftPage.findPage(label) != null) {
			return leftPage;
		}
		if (rightPage != null && rightPage.findPage(label) != null) {
			return rightPage;
		}
		return null;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public void setScrollable(boolean scrollable) {
		centerPage.setScrollable(scrollable);
	}

	@Override
	public boolean hasFlag(int flag) {
		// True if any bit of flag is set. For example, with flags 0b0101, hasFlag(0b0110) is true
		// because the two values share bit 0b0100.
		return (this.flags & flag) != 0;
	}

	@Override
	public void onShow() {
		centerPage.onShow();
	}

	@Override
	public void addFlag(int flag) {
		this.flags |= flag;
	}

	@Override
	public void onHide() {
		centerPage.onHide();
	}

	@Override
	public void setVisibilityCompat(int v) {
		// Goes straight to View.setVisibility, so onVisibilityChanged below still runs for this
		// view.
		super.setVisibility(v);
	}

	@Override
	public boolean isOverlay() {
		return false;
	}

	@Override
	public void setPageMode(int pageMode) {
		this.pageMode = pageMode;
	}

	@Override
	public void onPrepare() {
	}

	@Override
	public boolean canHandleBack(int keyCode) {
		// Reports true for the back key when a drawer is open, because handleKeyEvent will close
		// it, or when the center page can handle back itself.
		return KeyEvent.KEYCODE_BACK == keyCode
				&& (isAnyDrawerOpen() || centerPage
						.canHandleBack(keyCode));
	}

	@Override
	public AnimationState getAnimationState() {
		return animationState;
	}

	/**
	 * Writes DrawerLayout's private mMinDrawerMargin through reflection, which sets the smallest
	 * gap left beside a fully open drawer. If that field cannot be found or set, the stack trace
	 * is printed and the margin keeps its previous value.
	 */
	public void setDrawerMinMargin(int margin) {
		try {
			Field field = DrawerLayout.class
					.getDeclaredField("mMinDrawerMargin");
			field.setAccessible(true);
			field.setInt(this, margin);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRecycle() {
		centerPage.onRecycle();
	}

	@Override
	public int getPageMode() {
		return this.pageMode;
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public void onResume() {
		// Resume, pause and stop reach every page, while show and hide reach only the center.
		centerPage.onResume();
		if (leftPage != null) {
			leftPage.onResume();
		}
		if (rightPage != null) {
			rightPage.onResume();
		}
	}

	@Override
	public String getPageName() {
		return centerPage.getPageName();
	}

	@Override
	public PageHost getOwner() {
		return null;
	}

	/**
	 * These callbacks cover animations applied to this view itself. The close listener is queued
	 * through closeTask, and if post fails it is notified at once, so the listener still fires.
	 */
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		setAnimating(false);
		if (!post(closeTask)) {
			notifyCloseListener();
		}
	}

	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
		setAnimating(true);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The keyboard is hidden only when this container itself stops being visible, not when one
        // of its descendants changes visibility.
        if (changedView == this && visibility != View.VISIBLE) {
            UZCoreUtil.hideSoftKeyboard(context, changedView);
        }
	}
	
	@Override
	public boolean isCanGoBack() {
		// Unlike most forwarding methods, this one checks centerPage for null and returns false
		// before binding.
		return centerPage != null && centerPage.isCanGoBack();
	}

	@Override
	public void destroy() {
		// Children are removed from the layout before each page is destroyed, then this view
		// leaves its parent, and finally the window, name and context references are dropped.
		// centerPage itself is not cleared.
		destroyed = true;
		removeAllViews();

		centerPage.destroy();
		if (leftPage != null) {
			leftPage.destroy();
		}
		if (rightPage != null) {
			rightPage.destroy();
		}
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
		window = null;
		name = null;
		context = null;
	}

	@Override
	public String toString() {
		// Produces text such as "Drawer[main]@1b6d3586" from the name and the hex hash code. It
		// shows "null" between the brackets once destroy has cleared the name.
		return new StringBuilder("Drawer").append("[").append(name).append("]").append("@")
				.append(Integer.toHexString(this.hashCode())).toString();
	}	
}
