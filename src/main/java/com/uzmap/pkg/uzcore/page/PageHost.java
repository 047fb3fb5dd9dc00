/*
 * Declares what the router may do with a hosted page: keep flag and status bits, route keys, back
 * presses, intents, results, HTML5 events and module messages to it, drive its lifecycle, name and
 * find pages, and set its mode and layout options. The interface holds no state and fixes no call
 * order; every rule lives in its implementations.
 */
package com.uzmap.pkg.uzcore.page;

import android.content.Intent;

import com.uzmap.pkg.uzcore.AnimationState;
import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.external.Callback;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.contexts.DrawerPageSpec;
import com.uzmap.pkg.uzcore.uzmodule.contexts.Html5Event;
import com.uzmap.pkg.uzcore.uzmodule.contexts.ModuleCallback;
import com.uzmap.pkg.uzcore.uzmodule.contexts.ModulePageEvent;
import com.uzmap.pkg.uzkit.update.WidgetInfo;

/**
 * A page the router holds: a window, or a window's drawer pane. WindowContainer is its twin.
 */
public interface PageHost {

    /**
     * Flags can only be added one at a time or cleared all together; no method drops a single
     * flag.
     */
    void clearFlags();

    void addFlag(int flag);

    boolean hasFlag(int flag);

    void setStatus(int status);

    boolean hasStatus(int status);

    void handleKeyEvent(int keyCode, boolean isLongPress);

    boolean canHandleBack(int keyCode);

    void dispatchIntent(Intent data);

    void setAnimationState(AnimationState animationState);

    AnimationState getAnimationState();

    void setCloseListener(Callback closeListener);

    void bindModuleContext(UZModuleContext moduleContext);

    void dispatchHtml5Event(Html5Event event);

    void onGesture(FrameConfig config);

    void onPageEvent(ModulePageEvent msg);

    void onCallback(ModuleCallback msg);

    void handleObject(Object obj);

    void dispatchActivityResult(String origin, Intent data, int resultCode);

    void dispatchResult(boolean success, WidgetInfo info);

    void dispatchCallback(boolean successed, String tag);

    void setPages(DrawerPageSpec... pages);

    void onPrepare();

    void onResume();

    void onPause();

    void onStop();

    void onShow();

    void onHide();

    void onRecycle();

    void onFocusChanged(boolean hasFocus);

    String getName();

    void setPageName(String pageName);

    String getPageName();

    void setLoading(boolean loading);

    /**
     * Both findPage and getOwner return PageHost values, so callers can move between pages without
     * knowing the concrete type.
     */
    PageHost findPage(String label);

    void setScrollable(boolean scrollable);

    void setVisibilityCompat(int v);

    boolean isOverlay();

    boolean isFullScreen();

    void setPageMode(int pageMode);

    int getPageMode();

    PageHost getOwner();

    boolean isCanGoBack();

    void destroy();
}
