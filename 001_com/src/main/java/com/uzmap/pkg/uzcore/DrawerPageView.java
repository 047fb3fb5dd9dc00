package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.external.Callback;
import com.uzmap.pkg.uzcore.external.ViewUtils;
import com.uzmap.pkg.uzcore.page.PageHost;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.contexts.DrawerPageSpec;
import com.uzmap.pkg.uzcore.uzmodule.contexts.Html5Event;
import com.uzmap.pkg.uzcore.uzmodule.contexts.ModuleCallback;
import com.uzmap.pkg.uzcore.uzmodule.contexts.ModulePageEvent;
import com.uzmap.pkg.uzkit.update.WidgetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A window: its page's web view, the page's event listeners, and the window's lifecycle. It is
 * also a drawer pane when a DrawerContainer holds it.
 */
public class DrawerPageView extends FrameLayout implements PageHost {

    private final ModuleMessage window;
    private FrameConfig frameConfig;
    private PageHost owner;
    private FrameWebView webView;
    private String name;
    private String pageName;
    private int flags;
    private int status;
    private int pageMode;
    private int widthOffset, heightOffset;
    private boolean overlay;
    private AnimationState drawerCallback;
    private Callback closeListener;
    private final List<ModulePageEvent> listeners = new ArrayList<ModulePageEvent>();

    public DrawerPageView(Context context, ModuleMessage window) {
        super(context);
        this.window = window;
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

    public void setWidthOffset(int offset) {
        widthOffset = offset;
    }

    public void setHeightOffset(int offset) {
        heightOffset = offset;
    }

    /**
     * Opens the spec's page in this window's web view.
     */
    @Override
    public void bindModuleContext(UZModuleContext moduleContext) {
        DrawerPageSpec spec = (DrawerPageSpec) moduleContext;
        name = spec.name;
        overlay = spec.overlay;
        if (webView == null) {
            webView = new FrameWebView(0, getContext(), this);
            webView.setName(name);
            webView.setLayoutParams(ViewUtils.createFrameLayoutParams(
                    ViewUtils.defaultLayoutWidth, ViewUtils.defaultLayoutWidth));
            addView(webView);
        }
        String url = UrlUtils.isUrl(spec.url) || spec.url.startsWith("data:") ? spec.url
                : UrlUtils.resolveRelativeUrl(frameConfig.entryUrl, spec.url);
        webView.loadPage(url, spec.data);
        setVisibility(spec.visible ? VISIBLE : INVISIBLE);
    }

    public void addEventListener(ModulePageEvent listener) {
        removeEventListener(listener.name);
        listeners.add(listener);
    }

    public void removeEventListener(String eventName) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).name.equals(eventName)) {
                listeners.remove(i);
            }
        }
    }

    /**
     * The event reaches this window's page only if it listens for the event's name.
     */
    @Override
    public void dispatchHtml5Event(Html5Event event) {
        String eventName = event.getName();
        for (ModulePageEvent listener : listeners) {
            if (listener.name.equals(eventName)) {
                listener.success(event.data != null ? event.data : new org.json.JSONObject(), false);
            }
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
        Html5Event event = new Html5Event(null, null);
        event.type = EventTypeMapper.getType("appintent");
        event.data = new org.json.JSONObject();
        dispatchHtml5Event(event);
    }

    @Override
    public void setDrawerCallback(AnimationState callback) {
        drawerCallback = callback;
    }

    @Override
    public AnimationState getCallback() {
        return drawerCallback;
    }

    @Override
    public void setCloseListener(Callback closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void onGesture(FrameConfig gesture) {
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
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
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
        return pageName != null ? pageName : name;
    }

    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public PageHost findPage(String label) {
        return label != null && label.equals(name) ? this : null;
    }

    @Override
    public void setScrollable(boolean scrollable) {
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
        if (webView != null) {
            removeView(webView);
            webView.destroy();
            webView = null;
        }
        if (getParent() != null) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
        if (closeListener != null) {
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
