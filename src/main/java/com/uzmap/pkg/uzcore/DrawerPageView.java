/*
 * A window view: bindModuleContext creates and loads its main FrameWebView, and openFrame and
 * openFrameGroup stack FrameRefreshView and WebViewPager children over it, each placed by a
 * CssLayout rect against the window's size. The frames list, the groups map and the listeners list
 * are its shared state: closing a frame or group also drops the listeners of its pages, and
 * dispatchHtml5Event hands events to the matching listeners. destroy tears down frames, then
 * groups, then the main page, leaves its parent and tells the close listener once. Resume and
 * pause reach the main page and the standalone frames.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.uzmap.pkg.util.BitmapUtils;
import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.external.Callback;
import com.uzmap.pkg.uzcore.external.ViewUtils;
import com.uzmap.pkg.uzcore.page.PageHost;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.contexts.AnimatedAction;
import com.uzmap.pkg.uzcore.uzmodule.contexts.DrawerPageSpec;
import com.uzmap.pkg.uzcore.uzmodule.contexts.FrameParams;
import com.uzmap.pkg.uzcore.uzmodule.contexts.Html5Event;
import com.uzmap.pkg.uzcore.uzmodule.contexts.ModuleCallback;
import com.uzmap.pkg.uzcore.uzmodule.contexts.ModulePageEvent;
import com.uzmap.pkg.uzcore.uzmodule.contexts.PageConfig;
import com.uzmap.pkg.uzkit.update.WidgetInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A window: its page's web view, its frames (each a FrameRefreshView at the rect CssLayout
 * computes from the call), its frame groups (each a WebViewPager of frames at such a rect), the
 * event listeners of its pages, and the window's lifecycle. It is also a drawer pane when a
 * DrawerContainer holds it.
 */
public class DrawerPageView extends RelativeLayout implements PageHost {

    /**
     * Source of the app config's default frame config and of the ActivityPageManager used for
     * sizing.
     */
    private final ModuleMessage window;
    private FrameConfig frameConfig;
    private PageHost owner;
    private FrameWebView webView;
    private String name;
    private String pageName;
    /**
     * Bit set kept by addFlag and clearFlags; hasFlag tests whether any given bit is set.
     */
    private int flags;
    /**
     * A single value compared for equality in hasStatus, unlike the flag bits.
     */
    private int status;
    private int pageMode;
    private int leftEdge, rightEdge;
    private boolean overlay;
    private AnimationState animationState;
    /**
     * Cleared before it is called in destroy, so a second destroy does not call it again.
     */
    private Callback closeListener;
    /**
     * Listeners of this window's page and frames, at most one per page and event name because
     * addEventListener replaces the old one.
     */
    private final List<ModulePageEvent> listeners = new ArrayList<ModulePageEvent>();
    /**
     * Standalone frames in the order they were opened; findFrame returns the first with a matching
     * name.
     */
    private final List<FrameRefreshView> frames = new ArrayList<FrameRefreshView>();
    /**
     * Frame groups by name, in insertion order, which destroy follows when it closes them.
     */
    private final Map<String, WebViewPager> groups = new LinkedHashMap<String, WebViewPager>();

    public DrawerPageView(Context context, ModuleMessage window) {
        super(context);
        this.window = window;
        // The app's default frame config applies until setFrameConfig replaces it.
        frameConfig = window.getAppConfig().getDefault();
    }

    public void setPageHost(PageHost owner) {
        this.owner = owner;
    }

    public void setFrameConfig(FrameConfig config) {
        this.frameConfig = config;
    }

    public FrameConfig getFrameConfig() {
        return frameConfig;
    }

    public FrameWebView getWebView() {
        return webView;
    }

    public void setLeftEdge(int edge) {
        leftEdge = edge;
    }

    public void setRightEdge(int edge) {
        rightEdge = edge;
    }

    /**
     * Opens the spec's page in this window's web view.
     */
    @Override
    public void bindModuleContext(UZModuleContext moduleContext) {
        DrawerPageSpec spec = (DrawerPageSpec) moduleContext;
        name = spec.name;
        overlay = spec.overlay;
        // The web view is made once; a later bind reuses it and only loads the new page.
        if (webView == null) {
            webView = new FrameWebView(0, getContext(), this);
            webView.setName(name);
            webView.setLayoutParams(ViewUtils.createRelativeLayoutParams(
                    ViewUtils.defaultLayoutWidth, ViewUtils.defaultLayoutWidth));
            addView(webView);
        }
        webView.loadPage(resolveUrl(spec.url, spec.getWebView()), spec.data);
        // Hidden windows use INVISIBLE, so they keep their place in the layout.
        setVisibility(spec.visible ? VISIBLE : INVISIBLE);
    }

    /**
     * A relative url is relative to the calling page, or to the widget's start page.
     */
    private String resolveUrl(String url, UZWebView caller) {
        // The base is the calling page's current url; with no caller, or before the caller has a
        // url, the config's entryUrl is used.
        String base = caller != null && caller.getCurrentUrl() != null ? caller.getCurrentUrl() : frameConfig.entryUrl;
        // Absolute urls and data: urls pass through unchanged; anything else is resolved against
        // the base.
        return UrlUtils.isUrl(url) || url.startsWith("data:") ? url : UrlUtils.resolveRelativeUrl(base, url);
    }

    /**
     * Opens a frame over the window's page, or shows the open frame of that name again (and
     * reloads it when asked).
     */
    public void openFrame(FrameParams params) {
        // Frames are matched by name, so a second openFrame with the same name never makes a
        // duplicate.
        FrameRefreshView frame = findFrame(params.name);
        if (frame != null) {
            frame.bringToFront();
            frame.setVisibility(VISIBLE);
            // Without reload, an open frame keeps its page and is only brought to the front; the
            // new rect and settings are not applied.
            if (params.reload) {
                if (params.url != null) {
                    frame.loadUrl(resolveUrl(params.url, params.getWebView()));
                } else {
                    // No new url was given, so the current page reloads.
                    frame.reload();
                }
            }
            return;
        }
        // Type 1 marks a standalone frame, where the window's own page is made with 0.
        FrameWebView page = new FrameWebView(1, getContext(), this);
        page.setName(params.name);
        // Each setting falls back to the window's frame config when the call leaves it unset.
        page.setVerticalScrollBarEnabled(params.isVScrollBarEnabled(frameConfig.vScrollBarEnabled));
        page.setHorizontalScrollBarEnabled(params.isHScrollBarEnabled(frameConfig.hScrollBarEnabled));
        frame = new FrameRefreshView(getContext());
        frame.bindWebView(page, params.refreshHeaderName != null ? params.refreshHeaderName : frameConfig.refreshHeaderName);
        // bounces counts as absent only when its key is null, and then the config decides.
        frame.setTouchEnabled(params.isNull("bounces") ? frameConfig.bounces : params.bounces);
        if (params.hasBackground()) {
            BitmapUtils.setBackground(frame, params.getBackground(frameConfig));
        }
        CssLayout rect = new CssLayout(params.rect);
        frame.setCssLayout(rect);
        // The layout params come from the rect and the window's size at the moment the frame
        // opens.
        frame.setLayoutParams(buildLayoutParams(rect));
        addView(frame);
        // Set after the frame is added; FrameWebView.showProgress reads it back through its parent
        // when the dialog mode is on.
        frame.setRefreshConfig(DialogOptions.fromJson(false, params.progress));
        frames.add(frame);
        // With data the page loads through loadPage together with that data; otherwise the frame
        // loads the url itself.
        if (params.data != null) {
            page.loadPage(resolveUrl(params.url, params.getWebView()), params.data);
        } else {
            frame.loadUrl(resolveUrl(params.url, params.getWebView()));
        }
    }

    /**
     * The rect's place in this window; before its first layout the window takes the activity's
     * visible size.
     */
    private RelativeLayout.LayoutParams buildLayoutParams(CssLayout rect) {
        ActivityPageManager manager = window.getManager();
        // A zero width or height means the window has not been laid out yet; each dimension falls
        // back to the manager's visible size on its own.
        int width = getWidth() > 0 ? getWidth() : manager.getVisualWidth(false);
        int height = getHeight() > 0 ? getHeight() : manager.getVisualHeight(false);
        return rect.buildLayoutParams(width, height);
    }

    /**
     * Opens a frame group over the window's page, or shows the open group of that name again.
     */
    public void openFrameGroup(PageConfig config) {
        // An open group is only shown again; the new config's frames and rect are ignored.
        WebViewPager group = groups.get(config.name);
        if (group != null) {
            group.bringToFront();
            group.setVisibility(VISIBLE);
            return;
        }
        group = new WebViewPager(getContext(), this);
        group.setGroupName(config.name);
        group.setSwipeEnabled(config.scrollEnabled);
        CssLayout rect = new CssLayout(config.rect);
        group.setCssLayout(rect);
        group.setLayoutParams(buildLayoutParams(rect));
        // Frame urls are resolved in place against the calling page before the pager receives the
        // config.
        for (FrameParams frame : config.frames) {
            frame.url = resolveUrl(frame.url, config.getWebView());
        }
        addView(group);
        groups.put(config.name, group);
        // setPageConfig runs last, after the group is attached and registered under its name.
        group.setPageConfig(config);
    }

    /**
     * Selects the group's frame at index (scrolling there when scroll), reloading it when asked.
     */
    public void setFrameGroupIndex(String groupName, int index, boolean scroll, boolean reload) {
        WebViewPager group = groups.get(groupName);
        // An unknown group name is ignored.
        if (group != null) {
            group.openPage(index, scroll, reload);
        }
    }

    public void closeFrameGroup(String groupName) {
        // Removing from the map first makes a second close of the same name do nothing.
        WebViewPager group = groups.remove(groupName);
        if (group == null) {
            return;
        }
        // Walks backwards so removals do not shift entries still to be visited.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            UZWebView page = listeners.get(i).getWebView();
            // A listener is dropped when the group holds a web view under its page's name and that
            // web view is the listener's own page.
            if (page == group.findWebView(page.getName())) {
                listeners.remove(i);
            }
        }
        // Listeners are cleaned first; then the group clears its frames and leaves this view.
        group.clearFrames();
        removeView(group);
    }

    public void closeFrame(String frameName) {
        FrameRefreshView frame = findFrame(frameName);
        if (frame != null) {
            removeFrame(frame);
        }
    }

    /**
     * Unlists and detaches the frame, drops the listeners of its page, and destroys the page last.
     */
    private void removeFrame(FrameRefreshView frame) {
        frames.remove(frame);
        removeView(frame);
        FrameWebView page = frame.getWebView();
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).getWebView() == page) {
                listeners.remove(i);
            }
        }
        page.destroy();
    }

    public FrameRefreshView findFrame(String frameName) {
        for (FrameRefreshView frame : frames) {
            // A null name matches no frame.
            if (frameName != null && frameName.equals(frame.getWebView().getName())) {
                return frame;
            }
        }
        return null;
    }

    /**
     * Animates the named frame, or the frame of the calling page.
     */
    public void animateFrame(AnimatedAction action) {
        // Without a name the calling page's own name is used, so a frame can animate itself.
        String frameName = action.name != null ? action.name : action.getWebView().getName();
        FrameRefreshView frame = findFrame(frameName);
        if (frame != null) {
            frame.runAnimatedAction(action);
        }
    }

    /**
     * One listener per page and event name: a page listening again replaces its listener.
     */
    public void addEventListener(ModulePageEvent listener) {
        // For example a page adding "resume" twice keeps only the second listener.
        removeEventListener(listener.name, listener.getWebView());
        listeners.add(listener);
    }

    public void removeEventListener(String eventName, UZWebView page) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ModulePageEvent listener = listeners.get(i);
            // Pages are compared by identity; names use TextUtils.equals, which treats two nulls
            // as equal.
            if (listener.getWebView() == page && TextUtils.equals(listener.name, eventName)) {
                listeners.remove(i);
            }
        }
    }

    /**
     * The event reaches the pages of this window (its page and frames) that listen for the
     * event's name. A runtime event that comes from a page (a pull at its bottom) is that page's
     * own.
     */
    @Override
    public void dispatchHtml5Event(Html5Event event) {
        String eventName = event.getName();
        // A listener is skipped when its name differs, or when the event has a runtime type above
        // 0 and a source page and the listener sits on a different page. So "scrolltobottom" from
        // frame A reaches only A's listeners, while an event with type 0 or no source reaches
        // every listener of that name.
        for (ModulePageEvent listener : listeners) {
            if (!TextUtils.equals(listener.name, eventName)
                    || event.type > 0 && event.from != null && listener.getWebView() != event.from) {
                continue;
            }
            // Missing data is sent as an empty JSON object.
            listener.success(event.data != null ? event.data : new org.json.JSONObject(), false);
        }
    }

    @Override
    public void clearFlags() {
        flags = 0;
    }

    @Override
    public void addFlag(int flag) {
        flags |= flag;
    }

    @Override
    public boolean hasFlag(int flag) {
        // For example flags 0b0110 and flag 0b0010 give true.
        return (flags & flag) != 0;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean hasStatus(int status) {
        return this.status == status;
    }

    /**
     * Back goes back in the page's history first.
     */
    @Override
    public void handleKeyEvent(int keyCode, boolean isLongPress) {
        // Other keys, and back with no history, do nothing here; canHandleBack reports the same
        // condition.
        if (keyCode == KeyEvent.KEYCODE_BACK && isCanGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public boolean canHandleBack(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BACK && isCanGoBack();
    }

    @Override
    public boolean isCanGoBack() {
        return webView != null && webView.canGoBack();
    }

    @Override
    public void dispatchIntent(Intent data) {
        // The intent's contents are not passed on: the event carries an empty JSON object and no
        // source page.
        Html5Event event = new Html5Event(null, null);
        event.type = EventTypeMapper.getType("appintent");
        event.data = new org.json.JSONObject();
        dispatchHtml5Event(event);
    }

    @Override
    public void setAnimationState(AnimationState animationState) {
        this.animationState = animationState;
    }

    @Override
    public AnimationState getAnimationState() {
        return animationState;
    }

    @Override
    public void setCloseListener(Callback closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void onGesture(FrameConfig config) {
    }

    @Override
    public void onPageEvent(ModulePageEvent msg) {
        addEventListener(msg);
    }

    @Override
    public void onCallback(ModuleCallback msg) {
    }

    @Override
    public void handleObject(Object obj) {
    }

    @Override
    public void dispatchActivityResult(String origin, Intent data, int resultCode) {
    }

    @Override
    public void dispatchResult(boolean success, WidgetInfo info) {
    }

    @Override
    public void dispatchCallback(boolean successed, String tag) {
    }

    @Override
    public void setPages(DrawerPageSpec... pages) {
        // Only the first spec is bound; a null or empty array does nothing.
        if (pages != null && pages.length > 0) {
            bindModuleContext(pages[0]);
        }
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        // Only standalone frames are walked; the pages of frame groups are not reached by this
        // loop.
        for (FrameRefreshView frame : frames) {
            frame.getWebView().onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        for (FrameRefreshView frame : frames) {
            frame.getWebView().onPause();
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onShow() {
        setVisibility(VISIBLE);
    }

    @Override
    public void onHide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void onRecycle() {
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public String getPageName() {
        // Falls back to the window's name until a page name is set.
        return pageName != null ? pageName : name;
    }

    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public PageHost findPage(String label) {
        // Matches only this window's own name; frames are not searched.
        return label != null && label.equals(name) ? this : null;
    }

    @Override
    public void setScrollable(boolean scrollable) {
        // Only the main page's vertical scroll bar is switched; before the first bind this does
        // nothing.
        if (webView != null) {
            webView.setVerticalScrollBarEnabled(scrollable);
        }
    }

    @Override
    public void setVisibilityCompat(int v) {
        setVisibility(v);
    }

    @Override
    public boolean isOverlay() {
        return overlay;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }

    @Override
    public int getPageMode() {
        return pageMode;
    }

    @Override
    public PageHost getOwner() {
        return owner;
    }

    /**
     * Tells the close listener once, and leaves the parent.
     */
    @Override
    public void destroy() {
        // Walks backwards because removeFrame removes entries from frames.
        for (int i = frames.size() - 1; i >= 0; i--) {
            removeFrame(frames.get(i));
        }
        // Iterates over a copy of the keys, since closeFrameGroup removes from groups while the
        // loop runs.
        for (String groupName : new ArrayList<String>(groups.keySet())) {
            closeFrameGroup(groupName);
        }
        if (webView != null) {
            removeView(webView);
            webView.destroy();
            // Nulled so isCanGoBack and later calls see no page.
            webView = null;
        }
        if (getParent() != null) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
        if (closeListener != null) {
            // The field is cleared before the call, so a destroy made from inside the listener
            // does not call it twice.
            Callback listener = closeListener;
            closeListener = null;
            listener.onComplete();
        }
    }

    @Override
    public String toString() {
        return "Window[" + name + "]";
    }
}
