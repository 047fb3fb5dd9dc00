/*
 * Declares methods only, with no bodies or state, so how flags, index and priority are stored, and
 * any order of calls, rest with each implementing class. AnimationState links it to the rest of
 * the core, used by both applyAnimationState and getAnimationState. WindowContainer is itself
 * returned by getParentWindow and getChildWindow, so callers can move up to a parent or down to a
 * named child through one type.
 */
package com.uzmap.pkg.uzcore;

import android.content.Intent;
import android.view.animation.Animation;

import com.uzmap.pkg.uzcore.external.Callback;
import com.uzmap.pkg.uzcore.uzmodule.contexts.ModuleCallback;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.contexts.DrawerPageSpec;
import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.uzmodule.contexts.Html5Event;
import com.uzmap.pkg.uzcore.uzmodule.contexts.ModulePageEvent;
import com.uzmap.pkg.uzkit.update.WidgetInfo;

/**
 * Operations a hosted window offers the core: flags, lifecycle, visibility, index and priority,
 * animation, listeners, and lookup of its parent and of children by name.
 */
public interface WindowContainer {

    /**
     * The flag methods here, together with hasFlagValue further down, all take a plain int; how
     * flags combine and how the query methods differ is left to each implementation.
     */
    void setWindowFlag(int flag);

    boolean hasWindowFlag(int flag);

    void clearWindowFlag(int flag);

    boolean isWindowFlagSet(int flag);

    void pauseWindow();

    void bindModuleContext(UZModuleContext moduleContext);

    String getWindowName();

    void resumeWindow();

    void stopWindow();

    void startActivityForResult(String moduleName, Intent intent, int requestCode);

    void notifyResult(boolean completed, String result);

    void notifyEvent(boolean runOnPageChange, WidgetInfo dataPacket);

    void startIntent(Intent intent);

    void showWindow();

    void hideWindow();

    void addEventListener(Html5Event listener);

    void addViewListener(ModulePageEvent pageEvent);

    void addFrameListener(FrameConfig frameConfig);

    void addListeners(DrawerPageSpec... specs);

    void reloadContent();

    boolean isLoaded();

    boolean isVisible();

    boolean isActive();

    void setInteractive(boolean interactive);

    /**
     * Takes an AnimationState, the same type getAnimationState hands back.
     */
    void applyAnimationState(AnimationState animationState);

    AnimationState getAnimationState();

    void bringToFrontPosition();

    /**
     * Index and priority are separate int values; only the index has a getter here, while priority
     * can only be set.
     */
    int getWindowIndex();

    void setWindowIndex(int windowIndex);

    void setWindowVisibility(int visibility, boolean asHide);

    void attachData(Object data);

    void detachView();

    boolean hasFlagValue(int flag);

    void bringToFront();

    void setWindowPriority(int priority);

    void setAnimation(Animation animation);

    void startAnimation(Animation animation);

    void addExternalListener(Callback listener);

    String getUrl();

    void setHistoryEnabled(boolean enabled);

    void setScrollEnabled(boolean enabled);

    void destroyWindow();

    void setTitle(String title);

    void addModule(ModuleCallback callback);

    /**
     * Returns the same interface type, so a caller can keep walking upward without knowing the
     * concrete class.
     */
    WindowContainer getParentWindow();

    /**
     * Looks up a child window by the name that getWindowName reports.
     */
    WindowContainer getChildWindow(String windowName);
}
