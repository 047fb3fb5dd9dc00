/*
 * Lays out an optional navigation bar pinned to the top and an optional tab bar pinned to the
 * bottom, with content views placed between whichever bars are visible. initWithContext builds
 * both bars from the FrameParams, runs the superclass setup, then posts the opening of the tab
 * frames as a frame group named "tab_frames". Children added with fit-bars TabLayoutParams get the
 * visible bar heights added to their margins, and the amounts are recorded per child hash code in
 * childMargins. Hiding or showing a bar later shifts those margins and records together, and
 * removing a child subtracts its record. Bar actions, tab clicks, page swipes and back presses go
 * to module callbacks stored by numeric id in pendingCallbacks.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.common.view.LayoutFactory;
import com.uzmap.pkg.common.view.PagerLayout.OnPageSelectedListener;
import com.uzmap.pkg.uzcore.ui.DimenUtil;
import com.uzmap.pkg.uzcore.ui.FrameParams;
import com.uzmap.pkg.uzcore.ui.NavigationBar;
import com.uzmap.pkg.uzcore.ui.TabBar;
import com.uzmap.pkg.uzcore.ui.TabBar.TabBarListener;
import com.uzmap.pkg.uzcore.ui.TabsInfo;
import com.uzmap.pkg.uzcore.ui.NavigationBarBase.NavigationActionListener;
import com.uzmap.pkg.uzcore.ui.FrameContainer.TabLayoutParams;
import com.uzmap.pkg.uzcore.external.JsParamsMap;
import com.uzmap.pkg.uzcore.external.ViewHelper;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.ModuleParamsBase;
import com.uzmap.pkg.uzcore.uzmodule.model.FrameGroupParams;
import com.uzmap.pkg.uzcore.uzmodule.model.ModuleCallback;
import com.uzmap.pkg.uzcore.uzmodule.model.ModuleEvent;
import com.uzmap.pkg.uzcore.uzmodule.model.ModuleParams;

import java.util.HashMap;
import java.util.List;

/**
 * Bars layout, including NavigationBar and TabBar
 */
public class BarLayout extends ContentView {
	private NavigationBar navBar;
	private TabBar tabBar;

	/**
	 * Set in initWithContext from the module context, which must be a FrameParams; supplies bar,
	 * tab and frame settings to the rest of the class.
	 */
	private FrameParams frameParams;

	/**
	 * Set when addChildView receives a null view; openFrame and isPendingClose read it to close
	 * the window instead of opening content.
	 */
	private boolean pendingClose = false;

	/**
	 * Callbacks keyed by callback id; addListener only stores ids 9 and 29 to 33, and a later
	 * callback with the same id replaces the earlier one.
	 */
	private HashMap<Integer, ModuleCallback> pendingCallbacks = new HashMap<Integer, ModuleCallback>(
			10);

	/**
	 * Keyed by the child's hashCode. Each value holds the total top and bottom margin this layout
	 * has added to that child, so the amounts can be reversed.
	 */
	private HashMap<Integer, MarginOffsets> childMargins = new HashMap<Integer, MarginOffsets>();
	/**
	 * Drawn in draw along the tab bar's top edge and the navigation bar's bottom edge whenever
	 * they are set.
	 */
	private Drawable topShadow, bottomShadow;

	public BarLayout(Context ctx, WindowContext windowContext) {
		super(ctx, windowContext);
	}

	@Override
	public void initWithContext(UZModuleContext moduleContext) {
		frameParams = (FrameParams) moduleContext;

		if (null != frameParams.getNavBarInfo()) {
			navBar = new NavigationBar(getContext());
			navBar.setup(frameParams.getNavBarInfo());

			RelativeLayout.LayoutParams lp = LayoutFactory.createRelativeParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The status bar inset is passed so the navigation bar can size itself around the
			// system status bar.
			navBar.setStatusBarInset(ScreenUtil.get((Activity) getContext()).getStatusBarInset());
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			navBar.setLayoutParams(lp);
			addView(navBar);
			navBar.setOnActionListener(new NavigationActionListener() {

				@Override
				public void onAction(int where, Object extra) {
					onPageEvent(where, extra);
				}
			});

			// Applies the initial hidden state without animation; this also runs adjustMargins for
			// any children that have recorded margins.
			if (frameParams.isNavBarHidden())
				setNavBarHidden(true, false);
		}

		if (null != frameParams.getTabsInfo()) {
			tabBar = new TabBar(getContext());
			tabBar.setTabBarListener(new TabBarListener() {

				@Override
				public boolean onTabClick(int position) {
					return onTabClicked(position);
				}

				@Override
				public void onTabSelected(int position) {
					openTabFrame(position);
				}
			});
			tabBar.setup(frameParams.getTabsInfo());

			// The tab bar's height comes from its own getLayoutHeight, not from wrap_content like
			// the navigation bar.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					tabBar.getLayoutHeight());
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                    RelativeLayout.TRUE);
			tabBar.setLayoutParams(lp);
			addView(tabBar);

			if (frameParams.isTabBarHidden())
				setTabBarHidden(true, false);
		}

		// Runs after both bars are added, so the bars already exist when the superclass
		// initializes.
		super.initWithContext(moduleContext);

		if (null != frameParams.getTabsInfo()) {
			// Posted to the view's queue, so the tab frame group opens after initialization
			// returns rather than inside it.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					openTabs(frameParams.getTabsInfo());
				}
			}, 3);
		}
		
		// On removal, the child's recorded offsets are subtracted from its margins and the record
		// is dropped. On addition, the bars are raised above the new child.
		setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			
			@Override
			public void onChildViewRemoved(View parent, View child) {
				int key = child.hashCode();
				if (childMargins.containsKey(key)) {
					childMargins.remove(key).applyTo((MarginLayoutParams) child.getLayoutParams());
				}
			}
			
			@Override
			public void onChildViewAdded(View parent, View child) {
				raiseBars(child);
			}
		});
	}

	@Override
	protected boolean addChildView(View view) {
		if (null != view) {
			TabLayoutParams lp = LayoutFactory.createTabLayoutParams();
			lp.setFitBars(true);
			view.setLayoutParams(lp);
			// Index 0 places the content below the bars in drawing order. setFitBars(true) makes
			// the addView override below offset the margins by the visible bar heights.
			addView(view, 0);

			ViewHelper.setLayerType(view, 0);
			return true;
		} else {
			// A null view marks the layout for closing instead of adding content.
			pendingClose = true;
			return false;
		}
	}

	/**
	 * Children whose {@link TabLayoutParams} ask for it get extra margins so
	 * they stay clear of the visible bars; the offsets are recorded so they
	 * can be undone when the child is removed.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The bars themselves skip the margin logic; only other children can be offset.
		if (child == navBar || child == tabBar) {
			super.addView(child, index, params);
		} else {
			if (params instanceof TabLayoutParams) {
				TabLayoutParams tlp = (TabLayoutParams) params;
				if (tlp.isFitBars()) {
					MarginOffsets margins = new MarginOffsets();
					if (navBar != null && !navBar.isHidden()) {
						int navBarHeight = navBar.getBarHeight();
						// Example: a visible 48 px navigation bar and a visible 50 px tab bar turn
						// margins of 0/0 into top 48 and bottom 50, and the record holds 48/50.
						tlp.topMargin += navBarHeight;
						margins.addTop(navBarHeight);
					}
					if (tabBar != null && !tabBar.isHidden()) {
						int tabBarHeight = tabBar.getBarHeight();
						tlp.bottomMargin += tabBarHeight;
						margins.addBottom(tabBarHeight);
					}
					// remembered so the margins can be undone on removal
					childMargins.put(child.hashCode(), margins);
				}
			}
			super.addView(child, index, params);
		}
	}

	/**
	 * Only children with a margin record raise the bars. The tab bar is raised first and the
	 * navigation bar second, so the navigation bar ends up topmost.
	 */
	private void raiseBars(View view) {
		if (!childMargins.isEmpty()) {
			if (childMargins.containsKey(view.hashCode())) {
				if (tabBar != null)
					tabBar.bringToFront();
				if (navBar != null)
					navBar.bringToFront();
			}
		}
	}

	@Override
	public void openFrame(ModuleEvent... moduleContext) {
		// When pendingClose is set, the window is closed only if a tab bar exists. Otherwise the
		// passed events are ignored and the frame opens with this layout's own FrameParams.
		if (pendingClose) {
			if (null != tabBar)
				windowContext.closeWindow(this);
		} else {
			super.openFrame(frameParams);
		}
	}

	@Override
	public boolean onKeyBack(int keyCode) {
		// The back key is consumed whenever callback 9 is registered; onKeyEvent then reports it
		// to that callback.
		if (KeyEvent.KEYCODE_BACK == keyCode && hasListener(9)) {
			return true;
		} else
			return super.onKeyBack(keyCode);
	}

	@Override
	public void onKeyEvent(int keyCode, boolean longPressed) {
		if (KeyEvent.KEYCODE_BACK == keyCode && hasListener(9)) {
			ModuleCallback moduleCallback = getListener(9);
			JsParamsMap jpm = new JsParamsMap();
			jpm.put("keyCode", keyCode);
			jpm.put("longPress", longPressed);
			// The callback receives the key code and whether it was a long press, as JSON.
			moduleCallback.success(jpm.toJson(), false);
		} else
			super.onKeyEvent(keyCode, longPressed);
	}

	@Override
	public void onModuleEvent(ModuleParams moduleContext) {
		// Module event ids 113, 114, 117 and 115 are handled here; any other id is ignored.
		switch (moduleContext.id) {
		case 113:
			updateBars(moduleContext);
			break;
		case 114:
			updateTabBar(moduleContext);
			break;
		case 117:
			updateNavBar(moduleContext);
			break;
		case 115:
			updateTabItem(moduleContext);
			break;
		}
	}

	@Override
	public boolean addListener(ModuleCallback callback) {
		// Returns false for unlisted ids, so the caller can handle them elsewhere.
		switch (callback.id) {
		case 29:
		case 30:
		case 31:
		case 9:
		case 32:
		case 33:
			pendingCallbacks.put(callback.id, callback);
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean removeListener(int callbackId) {
		if (hasListener(callbackId)) {
			pendingCallbacks.remove(callbackId);
			return true;
		} else
			return false;
	}

	@Override
	public String getFrameName() {
		return frameParams != null ? frameParams.getName() : null;
	}

	@Override
	public int getSelectedIndex() {
		int i = super.getSelectedIndex();
		// When no index is selected, index 0 (the first tab) is reported.
		return i == ModuleEvent.INDEX_NONE ? 0 : i;
	}

	@Override
	public boolean isPendingClose() {
		return pendingClose ? true : super.isPendingClose();
	}

	@Override
	public int getContentHeight() {
		// Screen height minus each visible bar's height converted through AppConfig; for example,
		// 800 minus the converted 48 minus the converted 50. A hidden or absent bar counts as 0.
		int availHeight = ScreenUtil.get((Activity) getContext()).getScreenHeight(true);
		int titleHeight = navBar != null && !navBar.isHidden() ? navBar.getBarHeight() : 0;
		int titleOffset = AppConfig.getInstance().convertHeight(titleHeight);
		int tabHeight = tabBar != null && !tabBar.isHidden() ? tabBar.getBarHeight() : 0;
		int tabOffset = AppConfig.getInstance().convertHeight(tabHeight);
		return availHeight - titleOffset - tabOffset;
	}

	/**
	 * navOrTab 0 means the navigation bar and 1 the tab bar; hiddening true subtracts the bar
	 * height, false adds it. The margin and the record change by the same amount, so removal still
	 * undoes exactly what is applied. Example: hiding a 48 px navigation bar takes topMargin from
	 * 48 to 0 and topOffset from 48 to 0.
	 */
	private void adjustMargins(int navOrTab, boolean hiddening) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			if (v == navBar || v == tabBar)
				continue;
			MarginOffsets margins = childMargins.get(v.hashCode());
			if (null == margins)
				continue;
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			if (lp instanceof MarginLayoutParams) {
				MarginLayoutParams mlp = (MarginLayoutParams) lp;
				if (0 == navOrTab) {
					int titleHeight = navBar.getBarHeight();
					if (hiddening) {
						mlp.topMargin -= titleHeight;
						margins.subtractTop(titleHeight);
					} else {
						mlp.topMargin += titleHeight;
						margins.addTop(titleHeight);
					}
				} else if (1 == navOrTab) {
					int tabHeight = tabBar.getBarHeight();
					if (hiddening) {
						mlp.bottomMargin -= tabHeight;
						margins.subtractBottom(tabHeight);
					} else {
						mlp.bottomMargin += tabHeight;
						margins.addBottom(tabHeight);
					}
				}
			}
		}
	}

	@Override
	public void clearState() {
		// Drops every callback and margin record before the superclass clears its own state.
		pendingCallbacks.clear();
		childMargins.clear();
		super.clearState();
	}

	/**
	 * Handles actions coming from the navigation bar.
	 */
	private void onPageEvent(int actionId, Object extra) {
		// A back action goes to callback 29 when registered; otherwise it falls through to
		// openFrame with a null event.
		if (actionId == NavigationBar.ACTION_BACK) {
			if (!hasListener(29))
				openFrame((ModuleEvent) null);
			else
				getListener(29).success(null, false);
			return;
		}
		// A menu action is reported to callback 33 if registered and is dropped otherwise.
		if (actionId == NavigationBar.ACTION_MENU) {
			if (hasListener(33))
				getListener(33).success(
						null, false);
			return;
		}

		// Any other action is reported to callback 30, with the action id as "index" and the
		// listener's extra value as "type".
		if (!hasListener(30))
			return;
		ModuleCallback moduleCallback = getListener(30);
		JsParamsMap jpm = new JsParamsMap();
		jpm.put("index", actionId);
		jpm.put("type", extra);
		moduleCallback.success(jpm.toJson(), false);
	}

	/**
	 * Returns true when callback 31 took the click, and false when none is registered; the tab bar
	 * receives this result.
	 */
	private boolean onTabClicked(int position) {
		if (hasListener(31)) {
			ModuleCallback moduleCallback = getListener(31);
			JsParamsMap jpm = new JsParamsMap();
			jpm.put("index", position);
			moduleCallback.success(jpm.toJson(), false);
			return true;
		}
		return false;
	}

	/**
	 * Switches the "tab_frames" group, the name used in openTabs, to the chosen page and copies
	 * that tab's title to the navigation bar.
	 */
	private void openTabFrame(int index) {
		FrameGroupParams tp = new FrameGroupParams(null);
		tp.name = "tab_frames";
		tp.index = index;
		tp.scrollEnabled = frameParams.getTabsInfo().scrollEnabled;
		setFrameGroupIndex(null, tp);

		if (null != navBar)
			navBar.setTitle(tabBar.getItemTitle(index));
	}

	/**
	 * Runs when the pager changes page. It syncs the tab bar selection, then reports the frame
	 * name at that position and the index to callback 32.
	 */
	private void onTabPageSelected(int position) {
		tabBar.setSelectedIndex(position);
		if (hasListener(32)) {
			ModuleCallback moduleCallback = getListener(32);
			JsParamsMap jpm = new JsParamsMap();
			jpm.put("name", frameParams.getTabsInfo().frames.get(position).name);
			jpm.put("index", position);
			moduleCallback.success(jpm.toJson(), false);
		}
	}

	/**
	 * Each key is applied only if present. "animated" defaults to true when it is absent.
	 */
	private void updateBars(ModuleParams params) {
		if (null != navBar) {
			if (!params.isNull("title"))
				navBar.setTitle(params.optString("title"));
			if (!params.isNull("hideNavigationBar"))
				setNavBarHidden(params.optBoolean("hideNavigationBar"),
						params.optBoolean("animated", true));
		}
		if (null != tabBar && !params.isNull("hideTabBar")) {
			setTabBarHidden(params.optBoolean("hideTabBar"),
					params.optBoolean("animated", true));
		}
	}

	private void updateTabBar(ModuleParams moduleParams) {
		if (null == tabBar)
			return;

		tabBar.updateBar((ModuleParamsBase) moduleParams);
	}

	/**
	 * Returns early when the bar is already in the requested state, so margins are never shifted
	 * twice. Margins are adjusted before the bar is toggled.
	 */
	private void setNavBarHidden(boolean hidden, boolean animated) {
		if (hidden == navBar.isHidden())
			return;

		adjustMargins(0, hidden);

		navBar.setHidden(hidden, animated);
	}

	private void setTabBarHidden(boolean hidden, boolean animated) {
		if (hidden == tabBar.isHidden())
			return;

		adjustMargins(1, hidden);

		tabBar.setHidden(hidden, animated);
	}

	private void updateTabItem(ModuleParams moduleParams) {
		// Ignored without a tab bar or an index.
		if (null == tabBar || moduleParams.isNull("index"))
			return;

		tabBar.updateItem(moduleParams);
	}

	private void updateNavBar(ModuleParams moduleParams) {
		if (null == navBar)
			return;

		navBar.update(moduleParams);
	}

	private void openTabs(TabsInfo tabsInfo) {
		List frames = tabsInfo.frames;
		// Without frames, no group is opened and the navigation bar title is left unchanged.
		if (frames == null || frames.size() == 0) {
			return;
		}
		FrameGroupParams tp = new FrameGroupParams(null);
		tp.frames = frames;
		tp.name = "tab_frames";
		tp.index = tabsInfo.index;
		tp.preload = tabsInfo.preload;
		tp.scrollEnabled = tabsInfo.scrollEnabled;
		tp.background = tabsInfo.background;
		tp.pageSelectedListener = new OnPageSelectedListener() {

			@Override
			public void onPageSelected(int position) {
				onTabPageSelected(position);
			}
		};

		TabLayoutParams lp = LayoutFactory.createTabLayoutParams();
		lp.setFitBars(true);
		// The group view uses fit-bars layout params, so it gets the same margin offsets as other
		// content.
		tp.layoutConfig = new ViewLayoutConfig(lp);

		openFrameGroup(null, tp);

		if (null != navBar)
			navBar.setTitle(tabBar.getItemTitle(tabsInfo.index));
	}

	/**
	 * Running totals of the margins this layout has added to one child, kept in step with
	 * adjustMargins.
	 */
	private class MarginOffsets {

		int topOffset = 0, bottomOffset = 0;

		void addTop(int increment) {
			topOffset += increment;
		}

		void subtractTop(int increment) {
			topOffset -= increment;
		}

		void addBottom(int increment) {
			bottomOffset += increment;
		}

		void subtractBottom(int increment) {
			bottomOffset -= increment;
		}

		/**
		 * Only positive totals are subtracted; a total of zero or below leaves that margin alone.
		 */
		void applyTo(MarginLayoutParams lp) {
			if (topOffset > 0) {
				lp.topMargin -= topOffset;
			}
			if (bottomOffset > 0) {
				lp.bottomMargin -= bottomOffset;
			}
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Shadows are drawn after the children, so they overlap content: one 5 dp strip just above
		// the tab bar and one just below the navigation bar.
		super.draw(canvas);
		if (topShadow != null && tabBar != null) {
			int offset = DimenUtil.dipToPx(5);
			int right = tabBar.getRight();
			int left = tabBar.getLeft();
			int top = tabBar.getTop();
			topShadow.setBounds(left, top - offset, right, top);
			topShadow.draw(canvas);
		}
		
		if (bottomShadow != null && navBar != null) {
			int offset = DimenUtil.dipToPx(5);
			int right = navBar.getRight();
			int left = navBar.getLeft();
			int bottom= navBar.getBottom();
			bottomShadow.setBounds(left, bottom, right, bottom + offset);
			bottomShadow.draw(canvas);
		}
	}

	/**
	 * Registration checks and lookups both go through pendingCallbacks, keyed by callback id.
	 */
	private boolean hasListener(int callbackId) {
		return pendingCallbacks.containsKey(callbackId);
	}

	private ModuleCallback getListener(int callbackId) {
		return pendingCallbacks.get(callbackId);
	}

}
