package com.uzmap.pkg.uzcore;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.external.DialogUtil;
import com.uzmap.pkg.uzcore.external.ViewUtils;
import com.uzmap.pkg.uzcore.page.PageHost;
import com.uzmap.pkg.uzcore.uzmodule.contexts.DrawerPageSpec;
import com.uzmap.pkg.uzcore.uzmodule.contexts.Html5Event;
import com.uzmap.pkg.uzcore.uzmodule.contexts.WidgetContext;
import com.uzmap.pkg.uzkit.update.WidgetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The windows of one activity, bottom to top, in the manager's container. The first is the
 * widget's main window; the back key goes back in the top page, closes the top window, and on
 * the last one asks whether to exit.
 */
public class PageRouter {

    public static final String ROOT_NAME = "root";

    private final ActivityPageManager manager;
    private final List<PageHost> windows = new ArrayList<PageHost>();
    private FrameConfig defaultConfig;
    private FrameConfig currentConfig;
    private ModuleMessage window;
    private boolean busy;

    PageRouter(ActivityPageManager manager) {
        this.manager = manager;
    }

    /**
     * Opens the config's main window.
     */
    void init(FrameConfig config) {
        defaultConfig = config;
        showConfig(config);
    }

    private void showConfig(FrameConfig config) {
        currentConfig = config;
        window = new ModuleMessage(manager, config);
        DrawerPageSpec spec = new DrawerPageSpec();
        spec.name = ROOT_NAME;
        spec.url = config.entryUrl;
        openPage(spec);
    }

    public List<PageHost> getWindows() {
        return windows;
    }

    public PageHost getTopWindow() {
        return windows.isEmpty() ? null : windows.get(windows.size() - 1);
    }

    public PageHost findWindow(String name) {
        for (PageHost host : windows) {
            if (host.findPage(name) != null) {
                return host;
            }
        }
        return null;
    }

    /**
     * Opens a window over the others, or brings the open window of that name to the front.
     */
    void openPage(DrawerPageSpec spec) {
        PageHost open = findWindow(spec.name);
        if (open != null) {
            windows.remove(open);
            windows.add(open);
            ((android.view.View) open).bringToFront();
            if (spec.reload) {
                open.setPages(spec);
            }
            return;
        }
        DrawerPageView page = new DrawerPageView(manager.getActivity(), window);
        page.setLayoutParams(ViewUtils.createFrameLayoutParams(
                ViewUtils.defaultLayoutWidth, ViewUtils.defaultLayoutWidth));
        if (spec.hasCustomConfig()) {
            page.setFrameConfig(spec.buildConfig(window.getAppConfig()));
        }
        FrameLayout container = manager.getContainer();
        container.addView(page);
        page.bindModuleContext(spec);
        windows.add(page);
    }

    /**
     * Closes the named window, or the top one for a null name. The main window stays.
     */
    public boolean closeWindow(String name) {
        PageHost host = name != null ? findWindow(name) : getTopWindow();
        if (host == null || windows.indexOf(host) == 0) {
            return false;
        }
        windows.remove(host);
        host.destroy();
        return true;
    }

    void showStartAd(Object data) {
    }

    boolean isBusy() {
        return busy;
    }

    boolean hasContent() {
        return !windows.isEmpty();
    }

    FrameConfig getCurrentConfig() {
        return currentConfig;
    }

    FrameConfig getDefaultConfig() {
        return defaultConfig;
    }

    void handleKeyEvent(int keyCode, boolean isDown) {
        if (keyCode != KeyEvent.KEYCODE_BACK || isDown) {
            return;
        }
        PageHost top = getTopWindow();
        if (top == null) {
            return;
        }
        if (top.canHandleBack(keyCode)) {
            top.handleKeyEvent(keyCode, false);
        } else if (windows.size() > 1) {
            closeWindow(null);
        } else {
            DialogUtil.showOkCancel(manager.getActivity(), new DialogUtil.TextCallback() {
                @Override
                public void onResult(int whichButton, String text) {
                    manager.requestFinishApp(false);
                }
            });
        }
    }

    void dispatchIntent(Intent intent) {
        for (PageHost host : windows) {
            host.dispatchIntent(intent);
        }
    }

    void dispatchHtml5Event(Html5Event event) {
        for (PageHost host : windows) {
            host.dispatchHtml5Event(event);
        }
    }

    void dispatchModuleMessage(ModuleMessage msg) {
        if (msg.action != null) {
            msg.action.run();
        }
    }

    void dispatchWidget(WidgetContext ctx, boolean needPreload) {
    }

    void dispatchActivityResult(String scheme, Intent intent, int resultCode) {
        for (PageHost host : windows) {
            host.dispatchActivityResult(scheme, intent, resultCode);
        }
    }

    void dispatchDebugInfo(String method, String extra, String ext) {
    }

    void dispatchWidgetInfo(boolean fromCloud, WidgetInfo info) {
        for (PageHost host : windows) {
            host.dispatchResult(fromCloud, info);
        }
    }

    void dispatchCallback(boolean success, String appId) {
        for (PageHost host : windows) {
            host.dispatchCallback(success, appId);
        }
    }

    boolean routeIntent(int id) {
        return manager.handleIntent(id);
    }

    /**
     * Closes every window and opens the new config's main window.
     */
    void updateConfig(FrameConfig config) {
        releaseWindows();
        showConfig(config);
    }

    void applyVisualState() {
    }

    void onStart() {
    }

    void onResume() {
        for (PageHost host : windows) {
            host.onResume();
        }
    }

    void onStop() {
        for (PageHost host : windows) {
            host.onStop();
        }
    }

    private void releaseWindows() {
        for (int i = windows.size() - 1; i >= 0; i--) {
            windows.get(i).destroy();
        }
        windows.clear();
    }

    void release() {
        releaseWindows();
    }
}
