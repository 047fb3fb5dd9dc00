/*
 * Keeps two stacks of one activity in step. windows holds every PageHost bottom to top, and levels
 * records, for each open widget, the index in windows where its main window sits. showConfig
 * pushes a level and opens its root window, and open adds the view to the manager's container and
 * remembers its opening animation. closeWindow and closeWidget take hosts out of the lists first
 * and destroy the views only when the transition ends. currentConfig and window always follow the
 * top level through useTopLevel, and init must run before findWidget reads defaultConfig.
 */
package com.uzmap.pkg.uzcore;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.external.AnimationFactory;
import com.uzmap.pkg.uzcore.external.Callback;
import com.uzmap.pkg.uzcore.external.DialogUtil;
import com.uzmap.pkg.uzcore.external.ViewUtils;
import com.uzmap.pkg.uzcore.page.PageHost;
import com.uzmap.pkg.uzcore.startup.FrameConfigParser;
import com.uzmap.pkg.uzcore.uzmodule.contexts.DrawerModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.contexts.DrawerPageSpec;
import com.uzmap.pkg.uzcore.uzmodule.contexts.Html5Event;
import com.uzmap.pkg.uzcore.uzmodule.contexts.WidgetContext;
import com.uzmap.pkg.uzkit.update.WidgetInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The windows of one activity, bottom to top, in the manager's container. The first is the
 * widget's main window. A widget opened from a page puts its main window on top, and its windows
 * open over that until it closes. Windows open and close with the AnimationPair that
 * AnimationFactory makes from the call. The back key closes the top window's open drawer pane or
 * goes back in its page, closes the top window, closes the top widget at its main window, and on
 * the app's last window asks whether to exit.
 */
public class PageRouter {

    /**
     * Every widget's main window gets this name, and findWindow searches only from the top
     * widget's base, so each widget's root is found apart from the others.
     */
    public static final String ROOT_NAME = "root";

    private final ActivityPageManager manager;
    /**
     * Kept in the container's drawing order, so the last entry is the window on top.
     */
    private final List<PageHost> windows = new ArrayList<PageHost>();
    /** The app's widget and the widgets opened over it, bottom to top. */
    private final List<WidgetLevel> levels = new ArrayList<WidgetLevel>();
    /** How each window opened; it closes the same way back. */
    private final Map<PageHost, AnimationSpec> openAnimations = new HashMap<PageHost, AnimationSpec>();
    /**
     * The config init got; findWidget reads useFramework and the app's id from it, and
     * updateConfig leaves it unchanged.
     */
    private FrameConfig defaultConfig;
    private FrameConfig currentConfig;
    private ModuleMessage window;
    /**
     * True from the start of an animated transition until its posted end runs; a transition with
     * no animation never sets it.
     */
    private boolean busy;

    /**
     * A widget shown in the activity: its config, its pages' link, the index of its main window
     * and the call that opened it (null for the app's own).
     */
    private static class WidgetLevel {
        final FrameConfig config;
        final ModuleMessage window;
        /**
         * Index in windows of this widget's main window; every window below it belongs to a widget
         * under it.
         */
        final int base;
        final WidgetContext opener;

        WidgetLevel(FrameConfig config, ModuleMessage window, int base, WidgetContext opener) {
            this.config = config;
            this.window = window;
            this.base = base;
            this.opener = opener;
        }
    }

    PageRouter(ActivityPageManager manager) {
        this.manager = manager;
    }

    /**
     * Opens the config's main window.
     */
    void init(FrameConfig config) {
        defaultConfig = config;
        showConfig(config, null, null);
    }

    private void showConfig(FrameConfig config, WidgetContext opener, AnimationSpec animation) {
        // base is windows.size() taken before open, so the root window lands at that index.
        // Example: with three windows open, the new widget gets base 3 and its root becomes
        // windows[3].
        levels.add(new WidgetLevel(config, new ModuleMessage(manager, config), windows.size(), opener));
        // Must come before open, because open builds the new view with the top level's link.
        useTopLevel();
        DrawerPageSpec spec = new DrawerPageSpec();
        spec.name = ROOT_NAME;
        spec.url = config.entryUrl;
        open(spec, animation);
    }

    private void useTopLevel() {
        WidgetLevel top = levels.get(levels.size() - 1);
        currentConfig = top.config;
        window = top.window;
    }

    /**
     * The index of the top widget's main window.
     */
    private int base() {
        return levels.isEmpty() ? 0 : levels.get(levels.size() - 1).base;
    }

    public List<PageHost> getWindows() {
        return windows;
    }

    public PageHost getTopWindow() {
        return windows.isEmpty() ? null : windows.get(windows.size() - 1);
    }

    /**
     * The top widget's window of that name (or holding a pane of that name).
     */
    public PageHost findWindow(String name) {
        for (int i = base(); i < windows.size(); i++) {
            PageHost host = windows.get(i);
            if (host.findPage(name) != null) {
                return host;
            }
        }
        return null;
    }

    /**
     * Opens a window (a drawer layout for a DrawerModuleContext) over the others, or brings the
     * open window of that name to the front.
     */
    void openPage(DrawerPageSpec spec) {
        open(spec, spec.animated ? AnimationSpec.fromJson(spec.animation) : null);
    }

    private void open(DrawerPageSpec spec, AnimationSpec animation) {
        // The search starts at base(), so a window of the same name in a widget below is never
        // reused here.
        PageHost open = findWindow(spec.name);
        if (open != null) {
            // Moving the host to the end keeps the list in step with bringToFront; a window
            // brought up this way plays no animation.
            windows.remove(open);
            windows.add(open);
            ((android.view.View) open).bringToFront();
            if (spec.reload) {
                open.setPages(spec);
            }
            return;
        }
        // Read before the new page is added, so it is the window the new one covers.
        PageHost below = getTopWindow();
        PageHost page;
        if (spec instanceof DrawerModuleContext) {
            // A drawer layout: its main page and panes take their configs themselves.
            DrawerContainer drawer = new DrawerContainer(manager.getActivity(), window, spec);
            drawer.setName(spec.name);
            page = drawer;
        } else {
            DrawerPageView view = new DrawerPageView(manager.getActivity(), window);
            if (spec.hasCustomConfig()) {
                view.setFrameConfig(spec.buildConfig(window.getAppConfig()));
            }
            page = view;
        }
        ((View) page).setLayoutParams(ViewUtils.createFrameLayoutParams(
                ViewUtils.defaultLayoutWidth, ViewUtils.defaultLayoutWidth));
        FrameLayout container = manager.getContainer();
        container.addView((View) page);
        page.bindModuleContext(spec);
        windows.add(page);
        // The very first window has nothing below, so it opens without animation and gets no
        // openAnimations entry.
        if (below != null) {
            // A null animation is stored as well, and the window then closes instantly unless the
            // close call gives one.
            openAnimations.put(page, animation);
            transition(page, below, animation, null);
        }
    }

    /**
     * Closes the named window, or the top one for a null name, animating as given or else back
     * the way it opened. A widget's main window stays.
     */
    public boolean closeWindow(String name, JSONObject animation) {
        // An unknown name gives null, and indexOf then gives -1, which the next check rejects.
        PageHost host = name != null ? findWindow(name) : getTopWindow();
        int index = windows.indexOf(host);
        // Keeps the top widget's main window and every window of widgets below it. Example: with
        // base 3, closing index 3 returns false and index 5 closes.
        if (host == null || index <= base()) {
            return false;
        }
        // Removed from the list before the animation, so lookups already skip it while its view
        // stays in the container until destroyTask runs.
        windows.remove(index);
        // The map entry goes whichever animation is used, so the map never keeps a closed window.
        AnimationSpec spec = closingAnimation(animation, openAnimations.remove(host));
        // Only the top window animates out; one under others just goes.
        if (index < windows.size()) {
            spec = null;
        }
        // index is above base(), so index - 1 is a valid window: the one now under the closed
        // window's place.
        transition(windows.get(index - 1), host, spec, destroyTask(host));
        return true;
    }

    private AnimationSpec closingAnimation(JSONObject given, AnimationSpec opened) {
        // The caller's JSON wins; otherwise the opening spec is reversed, and null means an
        // instant close.
        if (given != null) {
            return AnimationSpec.fromJson(given);
        }
        return opened != null ? opened.toClosing() : null;
    }

    private Runnable destroyTask(final PageHost... hosts) {
        return new Runnable() {
            @Override
            public void run() {
                // Runs when the transition ends, so the hosts stay on screen while they animate
                // out.
                for (PageHost host : hosts) {
                    host.destroy();
                }
            }
        };
    }

    /**
     * Plays the pair on the window coming to the top and the one leaving it, then runs end; with
     * no animation end runs at once.
     */
    private void transition(PageHost enter, PageHost exit, AnimationSpec spec, final Runnable end) {
        // Without a spec, busy is left as it is and end runs before the caller returns.
        if (spec == null) {
            if (end != null) {
                end.run();
            }
            return;
        }
        final View in = (View) enter;
        final View out = (View) exit;
        AnimationPair pair = AnimationFactory.createAnimation(spec);
        // Only the exit animation has a listener, so the exit animation's end decides when busy
        // clears and end runs.
        busy = true;
        pair.exitAnimation.setAnimationListener(new Callback() {
            @Override
            public void onComplete() {
                // Posted, so no window leaves during the drawing that ended the animation.
                manager.getContainer().post(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                        in.clearAnimation();
                        out.clearAnimation();
                        if (end != null) {
                            end.run();
                        }
                    }
                });
            }
        });
        in.startAnimation(pair.enterAnimation);
        out.startAnimation(pair.exitAnimation);
    }

    /**
     * Runs script in the named window's page or in its frame of frameName; a null name is the
     * window of the calling page.
     */
    void execScript(FrameWebView from, String name, String frameName, String script) {
        // from.getHost() is the calling page's own window; with a name, the page is looked up only
        // among the top widget's windows.
        DrawerPageView target = from.getHost();
        if (name != null) {
            PageHost host = findWindow(name);
            target = host != null ? (DrawerPageView) host.findPage(name) : null;
        }
        // An unknown name or frame makes the call do nothing, and nothing is reported back.
        if (target == null) {
            return;
        }
        FrameWebView page = target.getWebView();
        if (frameName != null) {
            FrameRefreshView frame = target.findFrame(frameName);
            page = frame != null ? frame.getWebView() : null;
        }
        if (page != null) {
            page.evaluateScript(script);
        }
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
        // Acts only on the back key's release; the press and every other key are ignored.
        if (keyCode != KeyEvent.KEYCODE_BACK || isDown) {
            return;
        }
        PageHost top = getTopWindow();
        if (top == null) {
            return;
        }
        // The order sets priority: the window's own back handling, then closing a window above the
        // main one, then closing the top widget, and only at the app's main window the exit
        // prompt.
        if (top.canHandleBack(keyCode)) {
            top.handleKeyEvent(keyCode, false);
        } else if (windows.indexOf(top) > base()) {
            closeWindow(null, null);
        } else if (levels.size() > 1) {
            closeWidget(levels.size() - 1, null);
        } else {
            showExitPrompt();
        }
    }

    private void showExitPrompt() {
        DialogUtil.showOkCancel(manager.getActivity(), new DialogUtil.TextCallback() {
            @Override
            public void onResult(int whichButton, String text) {
                manager.requestFinishApp(false);
            }
        });
    }

    void dispatchIntent(Intent intent) {
        // Every window hears it, bottom to top, including the windows of widgets below the top
        // one; the other dispatch loops work the same way.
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
    }

    /**
     * Opens (ctx.type) or closes a widget; a null ctx closes every widget over the app's own.
     * Closing the app's own widget exits: at once when silent, else after the exit prompt.
     */
    void dispatchWidget(WidgetContext ctx, boolean needPreload) {
        if (ctx == null) {
            // Each call removes the top level, so the loop ends with only the app's own widget
            // left.
            while (levels.size() > 1) {
                closeWidget(levels.size() - 1, null);
            }
        } else if (ctx.type) {
            openWidget(ctx);
        } else {
            // Without an id the top widget closes; an id picks the highest level with that config
            // id. Example: with levels [app, A, B], A's id gives 1 and closes A and B. An unknown
            // id gives -1, and then nothing happens.
            int index = ctx.id != null ? indexOfWidget(ctx.id) : levels.size() - 1;
            if (index > 0) {
                closeWidget(index, ctx);
            } else if (index == 0 && ctx.silent) {
                manager.requestFinishApp(false);
            } else if (index == 0) {
                showExitPrompt();
            }
        }
    }

    private int indexOfWidget(String id) {
        // Searched from the top, so if a widget is open twice, the upper one is found.
        for (int i = levels.size() - 1; i >= 0; i--) {
            if (id.equals(levels.get(i).config.id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The widget at path (resolved against the current widget), or the installed widget of that
     * id: a synced project, or the app's own bundled widget.
     */
    private FrameConfig findWidget(WidgetContext ctx) {
        // useFramework always comes from the app's own config, not from the current widget's.
        boolean useFramework = defaultConfig.useFramework;
        if (!StringUtils.isEmpty(ctx.path)) {
            // resolvePath rewrites ctx.path against the current widget and may leave it null, and
            // then no config is returned.
            ctx.resolvePath(currentConfig.getWidget());
            return ctx.path != null ? FrameConfigParser.parseUrl(ctx.path, useFramework) : null;
        }
        if (StringUtils.isEmpty(ctx.id)) {
            return null;
        }
        FrameConfig config = FrameConfigParser.parse(ctx.id, useFramework);
        // If no synced project of that id parses, the app's own id falls back to its bundled
        // widget.
        if (config == null && ctx.id.equals(defaultConfig.id)) {
            config = FrameConfigParser.parse(useFramework);
        }
        return config;
    }

    private void openWidget(WidgetContext ctx) {
        FrameConfig config = findWidget(ctx);
        // A missing widget is reported to the calling page through ctx.error, and nothing opens.
        if (config == null) {
            JSONObject err = new JSONObject();
            try {
                err.put("msg", "no widget " + (ctx.path != null ? ctx.path : ctx.id));
            } catch (Exception e) {
            }
            ctx.error(null, err, true);
            return;
        }
        // Records the current widget's id and the calling page's URL on the new config before it
        // is shown.
        config.setOrigin(1, currentConfig.id, ctx.getWebView().getCurrentUrl());
        // The opening animation comes from the call's animation object; it is also what
        // closeWidget later reverses by default.
        showConfig(config, ctx, AnimationSpec.fromJson(ctx.optJSONObject("animation")));
    }

    /**
     * Closes the widget at index with its windows and the widgets over it, the top window
     * animating out; the page that opened it hears the closing call's retData.
     */
    private void closeWidget(int index, WidgetContext ctx) {
        // Callers pass an index of 1 or more; the app's own level is never closed here.
        WidgetLevel level = levels.get(index);
        // Copied before the list is cleared, because a subList view would change with it.
        List<PageHost> closing = new ArrayList<PageHost>(windows.subList(level.base, windows.size()));
        // Clearing from base and from index drops this widget and every one over it. Example: with
        // levels app (base 0), A (base 2) and B (base 4) and six windows, closing index 1 leaves
        // windows 0 and 1 and only the app's level.
        windows.subList(level.base, windows.size()).clear();
        levels.subList(index, levels.size()).clear();
        // Points currentConfig and window back to the level now on top before anything else opens.
        useTopLevel();
        AnimationSpec spec = closingAnimation(ctx != null ? ctx.optJSONObject("animation") : null,
                openAnimations.get(closing.get(0)));
        for (PageHost host : closing) {
            openAnimations.remove(host);
        }
        // Only the new top window and the topmost closing window animate; all the closing windows
        // are destroyed together when the transition ends.
        transition(getTopWindow(), closing.get(closing.size() - 1), spec,
                destroyTask(closing.toArray(new PageHost[closing.size()])));
        if (level.opener != null) {
            // The opener hears success even when the back key closed the widget, and then it gets
            // an empty object.
            level.opener.success(ctx != null ? ctx.getRetJson() : new JSONObject(), true);
        }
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
        // releaseWindows empties levels too, so the new config becomes the only level, at base 0
        // with no opener.
        releaseWindows();
        showConfig(config, null, null);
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
        // Destroys from the top down, at once and without animation.
        for (int i = windows.size() - 1; i >= 0; i--) {
            windows.get(i).destroy();
        }
        windows.clear();
        levels.clear();
        openAnimations.clear();
    }

    void release() {
        releaseWindows();
    }
}
