/*
 * Shows FrameRefreshView frames as the pages of a ViewPager, one for each FrameParams entry in the
 * PageConfig passed to setPageConfig. setPageConfig builds every frame at once and installs the
 * inner PageAdapter as both adapter and page-change listener. A frame is added to the pager once;
 * after that, destroyItem only hides it and instantiateItem shows it again. A URL loads when its
 * page is first instantiated if the offscreen limit is non-zero, or otherwise on its first
 * selection. Each selection is reported back through the PageConfig after a short delay, with the
 * page's name and index.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.uzmap.pkg.util.BitmapUtils;
import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.external.ViewUtils;
import com.uzmap.pkg.uzcore.uzmodule.contexts.FrameParams;
import com.uzmap.pkg.uzcore.uzmodule.contexts.PageConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebViewPager extends ViewPager {

	private PageAdapter pagerAdapter;

	private List<FrameRefreshView> frames;

	/**
	 * When false the pager ignores touches, and selection reports use the shorter delays.
	 */
	private boolean swipeEnabled = true;

	private PageConfig pageConfig;

	private CssLayout cssLayout;

	private DrawerPageView host;

	private String groupName;

	/**
	 * False when offscreenPageLimit is 0, which switches URL loading from instantiation to
	 * selection.
	 */
	private boolean cacheItems = true;

	private Context context;

	public WebViewPager(Context ctx, DrawerPageView host) {
		super(ctx);
		context = ctx;
		this.host = host;
		frames = new ArrayList<FrameRefreshView>();
		setAnimationCacheEnabled(false);
		setAlwaysDrawnWithCacheEnabled(false);
		setFocusable(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		if (DeviceScreen.debuggable) {
			ViewUtils.setLayerTypeSafely(this, View.LAYER_TYPE_SOFTWARE);
		}
	}

	/**
	 * Each value from the frame's own params overrides the group FrameConfig: the header name when
	 * non-empty, and bounces when the key is present.
	 */
	private FrameRefreshView createFrame(FrameParams config) {
		FrameConfig groupConfig = host.getFrameConfig();
		FrameWebView wv = new FrameWebView(2, context, host);
		wv.setName(config.name);
		wv.applyOption(config.pageParam);
		wv.applyOption(config.cacheOption);
		wv.setHorizontalScrollBarEnabled(config.isHScrollBarEnabled(groupConfig.hScrollBarEnabled));
		wv.setVerticalScrollBarEnabled(config.isVScrollBarEnabled(groupConfig.vScrollBarEnabled));
		wv.setOverScrollMode(config.overScrollMode);
		wv.applyOption(config.displayOption);
		RelativeLayout.LayoutParams rlp = ViewUtils.createRelativeLayoutParams(ViewUtils.defaultLayoutWidth, ViewUtils.defaultLayoutWidth);
		FrameRefreshView fv = new FrameRefreshView(context);
		fv.setLayoutParams(rlp);
		String headerName = groupConfig.refreshHeaderName;
		if (config != null && !StringUtils.isEmpty(config.refreshHeaderName)) {
			headerName = config.refreshHeaderName;
		}
		fv.bindWebView(wv, headerName);
		boolean bounces = groupConfig.bounces;
		if (!config.isNull("bounces")) {
			bounces = config.bounces;
		}
		// Bounces decides whether the frame reacts to pull gestures at all.
		fv.setTouchEnabled(bounces);
		if (config.hasBackground()) {
			BitmapUtils.setBackground(fv, config.getBackground(groupConfig));
		}
		wv.applySettings();
		if (config.scaleEnabled) {
			wv.setScaleEnabled(config.scaleEnabled);
		}
		return fv;
	}

	/**
	 * Indexes in frames and in pageConfig.frames match because frames are built in config order;
	 * pageConfig must not be null.
	 */
	private String getFrameUrl(int index) {
		return pageConfig.frames.get(index).url;
	}

	final CssLayout getCssLayout() {
		return cssLayout;
	}

	/**
	 * Sends to every frame's web view, whether or not its page is shown.
	 */
	public void dispatchEvent(int type, JSONObject data, String name) {
		for (FrameRefreshView frameHost : frames) {
			frameHost.getWebView().sendEvent(type, data, name);
		}
	}

	/**
	 * Out-of-range indexes are ignored. Reload applies only to a page already loaded, so a lazily
	 * loaded page is not loaded early.
	 */
	public void openPage(int index, boolean animated, boolean reload) {
		if (index >= frames.size() || index < 0) {
			return;
		}
		FrameRefreshView frameHost = frames.get(index);
		if (index != getCurrentItem()) {
			setCurrentItem(index, animated);
		}
		if (reload && frameHost.isLoaded()) {
			frameHost.reload();
		}
	}

	final void setCssLayout(CssLayout cssLayout) {
		this.cssLayout = cssLayout;
	}

	public void setPageConfig(PageConfig config) {
		pageConfig = config;
		pagerAdapter = new PageAdapter();
		setAdapter(pagerAdapter);
		addOnPageChangeListener(pagerAdapter);
		List<FrameParams> frames = config.frames;
		int frameCount = frames != null ? frames.size() : 0;
		if (frameCount == 0) {
			return;
		}
		int offscreenPageLimit = config.offscreenPageLimit;
		// 0 means lazy loading: pages load on their first selection, not on instantiation.
		cacheItems = offscreenPageLimit != 0;
		setOffscreenPageLimit(offscreenPageLimit);
		for (FrameParams params : frames) {
			FrameRefreshView fv = createFrame(params);
			this.frames.add(fv);
		}
		pagerAdapter.notifyDataSetChanged();
		int index = config.selectedIndex;
		// ViewPager already shows item 0 and does not report it as selected, so that selection is
		// simulated 50 ms later.
		if (index != 0) {
			openPage(index, false, false);
		} else {
			postDelayed(new Runnable() {
				public void run() {
					pagerAdapter.onPageSelected(0);
				}
			}, 50);
		}
	}

	public void setGroupName(String name) {
		groupName = name;
	}

	public void setSwipeEnabled(boolean enabled) {
		if (swipeEnabled != enabled) {
			swipeEnabled = enabled;
		}
	}

	/**
	 * Returns the first frame's web view whose name matches; a null or empty name returns null.
	 */
	public FrameWebView findWebView(String name) {
		if (StringUtils.isEmpty(name)) {
			return null;
		}
		for (FrameRefreshView view : frames) {
			FrameWebView wv = view.getWebView();
			if (name.equals(wv.getName())) {
				return wv;
			}
		}
		return null;
	}
	
	public void notifyDataChanged() {
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Destroys every web view and drops the config. The delayed report task checks frames.isEmpty
	 * and exits when it runs after this.
	 */
	public void clearFrames() {
		for (FrameRefreshView frame : frames) {
			frame.setVisibility(GONE);
			removeView(frame);
			frame.getWebView().destroy();
		}
		frames.clear();
		pageConfig = null;
	}

	public void stopAllLoading() {
		for (FrameRefreshView frame : frames) {
			frame.getWebView().stopLoading();
		}
	}
	
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		return i;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!swipeEnabled) {
			return false;
		}
		// Asks the parent not to steal the gesture while this pager might swipe; onPageScrolled
		// releases that once a page has settled at offset 0.
		requestDisallowIntercept(true);
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swipeEnabled) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("group[");
		sb.append(groupName).append("]");
		return sb.append("@").append(Integer.toHexString(hashCode())).toString();
	}
	
	private void requestDisallowIntercept(boolean disallow) {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	class PageAdapter extends PagerAdapter implements OnPageChangeListener {

		/**
		 * One object, reused and overwritten for every selection report.
		 */
		JSONObject params = new JSONObject();
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int index, float positionOffset, int offset) {
			if (offset == 0) {
				requestDisallowIntercept(false);
			}
		}

		/**
		 * Delay is 350 ms with swipe on; with swipe off it is 70 ms on API 16 or lower and 50 ms
		 * otherwise. A lazy page's first load raises it to 300 ms, so swipe off on API 21 with a
		 * cached page gives 50 ms.
		 */
		@Override
		public void onPageSelected(int index) {
			if (frames.isEmpty()) {
				return;
			}
			int delay;
			if (swipeEnabled) {
				delay = 350;
			} else {
				delay = ViewUtils.sdkInt <= 16 ? 70 : 50;
			}
			long d = delay;
			if (!cacheItems) {
				FrameRefreshView frameHost = frames.get(index);
				if (!frameHost.isLoaded()) {
					frameHost.loadUrl(getFrameUrl(index));
					d = 300;
				}
			}
			if (pageConfig != null) {
				postPageState(index, d);
			}
		}
		
		/**
		 * Around the report, the web view is scrolled one pixel down and then restored, and the
		 * soft keyboard is hidden. With swipe off, a relayout is requested.
		 */
		private void postPageState(final int index, long delay) {
			Runnable reportTask = new Runnable() {
				@Override
				public void run() {
					if (frames.isEmpty()) {
						return;
					}
					FrameWebView webView = frames.get(index).getWebView();
					int scrollY = webView.getScrollY();
					webView.scrollTo(0, scrollY + 1);
					String name = webView.getName();
					savePageState(name, index);
					pageConfig.success(params, false);
					webView.scrollTo(0, scrollY);
					UZCoreUtil.hideSoftKeyboard(context, webView);
					if (!swipeEnabled) {
						requestLayout();
					}
				}
			};
			postDelayed(reportTask, delay);
		}

		/**
		 * A JSON error from put is swallowed, so the report goes out with whatever the object last
		 * held.
		 */
		private void savePageState(String name, int index) {
			try {
				params.put("name", name);
				params.put("index", index);
			} catch (Exception e) {
			}
		}

		/**
		 * Pages are only hidden, never removed, so the view keeps its parent and instantiateItem
		 * can show it again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			FrameRefreshView v = frames.get(position);
			if (v != null) {
				v.setVisibility(INVISIBLE);
			}
		}

		@Override
		public int getCount() {
			return frames.size();
		}

		/**
		 * A frame with no parent is added once and, in cache mode, starts loading its URL right
		 * away; a frame already added is only made visible again.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FrameRefreshView v = frames.get(position);
			ViewParent parent = v.getParent();
			if (parent != null) {
				if (INVISIBLE == v.getVisibility()) {
					v.setVisibility(VISIBLE);
				}
			} else {
				container.addView(v);
				if (cacheItems) {
					v.loadUrl(getFrameUrl(position));
				}
			}
			return v;
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj ? true : false;
		}
	}

}
