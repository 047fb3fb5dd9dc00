/*
 * Hosts one main content panel and optional left and right drawer panels in a drawer layout, and
 * serves as a container that forwards most calls to them. setup must run after construction,
 * because it creates the panels that the forwarding methods use. It also ties drawer open and
 * close to each drawer panel's onAppear and onDisappear, and opens the requested drawer.
 * Page-level calls such as scripts, reload, intents and extra go to the main panel only. Pause,
 * resume, callbacks and refresh go to every panel that exists, and each animation end fires a
 * one-shot finish listener.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.base.view.BaseDrawerLayout;
import com.uzmap.pkg.uzcore.window.ContainerView;
import com.uzmap.pkg.uzcore.window.PanelView;
import com.uzmap.pkg.uzcore.window.ViewInfo;
import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.external.LayoutSpec;
import com.uzmap.pkg.uzcore.uzmodule.ModuleHandler;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.model.BounceParams;
import com.uzmap.pkg.uzcore.uzmodule.model.ModuleCallback;
import com.uzmap.pkg.uzcore.uzmodule.model.ModuleEvent;
import com.uzmap.pkg.uzcore.uzmodule.model.ModuleParams;
import com.uzmap.pkg.uzcore.uzmodule.model.DrawerParams;
import com.uzmap.pkg.uzcore.uzmodule.model.WindowArgs;
import com.uzmap.pkg.uzkit.script.JsExecutor;

import java.util.ArrayList;
import java.util.List;

public class DrawerView extends BaseDrawerLayout
        implements ContainerView{

    private Context context;
    private WindowContext owner;

    private int mode;
    private int flags;
    private int level;

    private String tag;

    private AnimationFinishListener finishListener;
    private StateObserver stateObserver;

    /**
     * True between onAnimationStart and onAnimationEnd.
     */
    private boolean animating;
    private boolean closing = false;
    private boolean opened = false;

    private PanelView leftPanel, rightPanel;
    private PanelView mainPanel;

    /**
     * Holds the last value passed to setExtra, including one set before a main panel exists.
     */
    private String lastExtra;

    /**
     * Only stores the Android context and the owning window; the panels are created later in
     * setup.
     */
    public DrawerView (Context ctx, WindowContext owner, UZModuleContext context){
        super(ctx, null);
        this.context = ctx;
        this.owner = owner;
    }

    /**
     * Casts the module context to DrawerParams, so callers must pass that type. The tag is first
     * set to panel.name and later replaced by panel.alias. The mode stays at 2 while the panels
     * are built and opened, and is then switched to panel.mode.
     */
    public void setup(final UZModuleContext context) {
        DrawerParams panel = (DrawerParams)context;

        setTag(panel.name);
        setMode(2);

        FrameConfig frameConfig = owner.getFrameConfig();

        final ContentView mainView = new ContentView(this.context, owner);
        mainView.setHost(this);
        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(LayoutSpec.FILL_SIZE, LayoutSpec.FILL_SIZE);
        mainView.setLayoutParams(lp);

        // A page config given in the drawer params wins over the frame's default page config; each
        // drawer pane below uses the same rule.
        if(panel != null && panel.hasPageConfig()){
            mainView.applyPageConfig(panel.createPageConfig(frameConfig));
        }else{
            mainView.applyPageConfig(frameConfig.getDefaultPageConfig());
        }
        addView(mainView);
        mainView.load(panel);

        // Every forwarding method below relies on this field being set.
        mainPanel = mainView;

        // The left drawer is built like the main view, but LEFT gravity marks it as a start drawer
        // child of the DrawerLayout. Its scroll and bounce settings come from the pane options.
        if(panel.leftPane != null){
            final ModuleEvent opts = panel.leftPane;
            ContentView v = new ContentView(this.context, owner);
            v.setHost(this);
            lp = new DrawerLayout.LayoutParams(LayoutSpec.FILL_SIZE, LayoutSpec.FILL_SIZE);
            lp.gravity = Gravity.LEFT;
            v.setLayoutParams(lp);

            if(opts != null && opts.hasPageConfig()){
                v.applyPageConfig(opts.createPageConfig(frameConfig));
            }else{
                v.applyPageConfig(frameConfig.getDefaultPageConfig());
            }

            addView(v);
            v.load((UZModuleContext) opts);
            v.setScrollEnabled(opts.scrollEnabled);
            v.setBounceEnabled(opts.bounceEnabled);
            leftPanel = v;
        }

        // The right drawer mirrors the left one, with RIGHT gravity.
        if(panel.rightPane != null){
            final ModuleEvent opts = panel.rightPane;
            ContentView v = new ContentView(this.context, owner);
            v.setHost(this);
            lp = new DrawerLayout.LayoutParams(LayoutSpec.FILL_SIZE, LayoutSpec.FILL_SIZE);
            lp.gravity = Gravity.RIGHT;
            v.setLayoutParams(lp);

            if(opts != null && opts.hasPageConfig()){
                v.applyPageConfig(opts.createPageConfig(frameConfig));
            }else{
                v.applyPageConfig(frameConfig.getDefaultPageConfig());
            }

            addView(v);
            v.load((UZModuleContext) opts);
            v.setScrollEnabled(opts.scrollEnabled);
            v.setBounceEnabled(opts.bounceEnabled);
            rightPanel = v;
        }

        // Only a drawer panel gets these appear and disappear calls, once it is fully opened or
        // closed; the main panel is not driven by this listener.
        addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            public void onDrawerOpened (View view) {
                ((PanelView)view).onAppear();
            }

            public void onDrawerClosed (View view) {
                ((PanelView)view).onDisappear();
            }
        });

        setTag(panel.alias);

        // Opens the initial drawer; an index other than 0 or 1 opens nothing.
        openDrawerAt(panel.openIndex);

        setMode(panel.mode);
    }



    /**
     * Index 0 opens the left drawer and index 1 the right one. It returns false when that drawer
     * is missing or already open, and true otherwise, including for any other index, where nothing
     * happens. Example: openDrawerAt(1) with no right pane returns false.
     */
    public boolean openDrawerAt(int index) {
        switch (index) {
            case 0:
                if (!isStartDrawerOpen() && leftPanel != null) {
                    openDrawer((View) leftPanel);
                } else {
                    return false;
                }
                break;
            case 1:
                if (!isEndDrawerOpen() && rightPanel != null) {
                    openDrawer((View) rightPanel);
                } else {
                    return false;
                }
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean isMode(int mode) {
        return this.mode == mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Hides the soft keyboard when this drawer itself, and not a child, stops being visible.
     */
    @Override
    protected void onVisibilityChanged(View v, int visibility) {
        super.onVisibilityChanged(v, visibility);
        if (v == this && visibility != VISIBLE) {
            UZCoreUtil.hideSoftKeyboard(context, v);
        }
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        setAnimating(true);
    }

    /**
     * Completion is posted to the message queue so the listener runs after the current callback.
     * If posting fails, the listener runs at once instead.
     */
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        setAnimating(false);
        if (!post(closeTask)) {
            runCompletion();
        }
    }

    private Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            runCompletion();
        }
    };

    /**
     * Fires the finish listener at most once, because it is cleared after the call. A later
     * animation end with no new listener does nothing.
     */
    private void runCompletion() {
        if (finishListener != null) {
            finishListener.onFinish();
            setFinishListener(null);
        }
    }

    private void setAnimating(boolean animating) {
        this.animating = animating;
    }

    @Override
    public void setFinishListener(AnimationFinishListener listener) {
        finishListener = listener;
    }

    /**
     * True if any bit of flag is set. Example: flags 0b0101 and flag 0b0100 give true.
     */
    @Override
    public boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }

    public void addFlag(int i) {
        flags |= i;
    }

    /**
     * ANDing with 0 resets every flag bit.
     */
    @Override
    public void clearFlags() {
        flags &= 0;
    }

    @Override
    public String getTagName() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String getCurrentUrl() {
        // Returns null before setup, when no main panel exists.
        return mainPanel != null ? mainPanel.getCurrentUrl() : null;
    }

    @Override
    public void reload() {
        mainPanel.reload();
    }

    @Override
    public void stopPage() {
        mainPanel.stopPage();
    }

    @Override
    public void startActivityForModule(String s, Intent intent, int i) {
        mainPanel.startActivityForModule(s, intent, i);
    }

    @Override
    public void execScript(boolean b, String s) {
        mainPanel.execScript(b, s);
    }

    @Override
    public void execScript(boolean b, JsExecutor jsExecutor) {
        mainPanel.execScript(b, jsExecutor);
    }

    @Override
    public void handleIntent(Intent intent) {
        mainPanel.handleIntent(intent);
    }

    @Override
    public void onAppear() {
        mainPanel.onAppear();
    }

    @Override
    public void onDisappear() {
        mainPanel.onDisappear();
    }

    /**
     * Unlike the page calls above, lifecycle calls also reach the drawer panels that exist.
     */
    @Override
    public void pause() {
        mainPanel.pause();
        if (leftPanel != null) {
            leftPanel.pause();
        }
        if (rightPanel != null) {
            rightPanel.pause();
        }
    }

    @Override
    public void resume() {
        mainPanel.resume();
        if (leftPanel != null) {
            leftPanel.resume();
        }
        if (rightPanel != null) {
            rightPanel.resume();
        }
    }

    @Override
    public void addCallback(ModuleCallback callback) {
        mainPanel.addCallback(callback);
        if (leftPanel != null) {
            leftPanel.addCallback(callback);
        }
        if (rightPanel != null) {
            rightPanel.addCallback(callback);
        }
    }

    @Override
    public void setBounces(BounceParams bounces) {
    }

    @Override
    public void applyArgs(WindowArgs args) {
    }

    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean isOpened() {
        return this.opened;
    }

    /**
     * Events map by position: evt[0] to the main panel, evt[1] to the left one and evt[2] to the
     * right one. The right panel gets an event only when exactly three are passed. So with two
     * events and no left pane, the second event is dropped and does not go to the right panel.
     */
    @Override
    public void applyEvents(ModuleEvent... evt) {
        if (evt == null || evt.length == 0) {
            return;
        }

        // main panel
        mainPanel.applyEvents(evt[0]);

        // start panels
        if (leftPanel != null) {
            if (2 <= evt.length) {
                leftPanel.applyEvents(evt[1]);
            }
        }

        // end panels
        if (rightPanel != null) {
            if (3 == evt.length) {
                rightPanel.applyEvents(evt[2]);
            }
        }
    }

    @Override
    public boolean handleEvent(String evtype, PageWebView wv) {
        return false;
    }

    @Override
    public boolean handlePostEvent(String evtype, PageWebView wv) {
        return false;
    }

    @Override
    public void setStateObserver(StateObserver obs) {
        this.stateObserver = obs;
    }

    @Override
    public StateObserver getStateObserver() {
        return stateObserver;
    }

    @Override
    public void resetPage() {
        mainPanel.resetPage();
    }

    @Override
    public void setScrollEnabled(boolean b) {
        mainPanel.setScrollEnabled(b);
    }

    @Override
    public void setBounceEnabled(boolean b) {
        mainPanel.setBounceEnabled(b);
    }

    @Override
    public void setViewVisibility(int vis) {
        super.setVisibility(vis);
    }

    @Override
    public void setLevel(int i) {
        this.level = i;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public boolean isDialog() {
        return false;
    }

    /**
     * Back closes any open drawer and stops there. Other keys, and back while both drawers are
     * closed, go to the main panel.
     */
    @Override
    public void dispatchKey(int type, boolean isEnabled) {
        if (type == KeyEvent.KEYCODE_BACK && isAnyDrawerOpen()) {
            closeDrawers();
            return;
        }
        mainPanel.dispatchKey(type, isEnabled);
    }

    @Override
    public void setObserver(Object observer) {
    }

    @Override
    public void dispatchRefresh() {
        mainPanel.dispatchRefresh();
        if (leftPanel != null) {
            leftPanel.dispatchRefresh();
        }
        if (rightPanel != null) {
            rightPanel.dispatchRefresh();
        }
    }

    /**
     * Only the back key can be claimed: when a drawer is open, or when the main panel claims it.
     */
    @Override
    public boolean handlesKey(int keyCode) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return isAnyDrawerOpen() || mainPanel.handlesKey(keyCode);
        }
        return false;
    }

    @Override
    public String getExtra() {
        return mainPanel.getExtra();
    }

    @Override
    public void setExtra(String extra) {
        lastExtra = extra;
        if (mainPanel != null) {
            mainPanel.setExtra(extra);
        }
    }

    @Override
    public void setModuleHandler(ModuleHandler handler) {
    }

    @Override
    public ContainerView getParentContainer() {
        return null;
    }

    @Override
    public boolean isActive() {
        if(mainPanel != null && mainPanel.isActive()){
            return true;
        }
        return false;
    }

    /**
     * Lists only the drawer panels by tag name, left before right; the main panel is not included.
     */
    @Override
    public List<ViewInfo> listPanels() {
        List<ViewInfo> list = new ArrayList<ViewInfo>();
        if(leftPanel != null){
            list.add(new ViewInfo(leftPanel.getTagName()));
        }
        if(rightPanel != null){
            list.add(new ViewInfo(rightPanel.getTagName()));
        }
        return list;
    }

    @Override
    public ContainerView findContainer(String tag) {
        return findPanel(tag);
    }

    /**
     * Checks the main panel, then the left one, then the right one, and returns the first panel
     * whose findContainer matches the tag; it returns null if none matches.
     */
    public PanelView findPanel(String tag) {
        if (mainPanel.findContainer(tag) != null) {
            return mainPanel;
        }
        if (leftPanel != null) {
            if (leftPanel.findContainer(tag) != null) {
                return leftPanel;
            }
        }
        if (rightPanel != null) {
            if (rightPanel.findContainer(tag) != null) {
                return rightPanel;
            }
        }
        return null;
    }

    @Override
    public void setModuleParams(ModuleParams params) {
    }

    @Override
    public boolean removeCallback(ModuleCallback cb) {
        return false;
    }

    @Override
    public boolean supportsOrientation(int orientation) {
        return false;
    }

    /**
     * Detaches the child views, destroys each panel, removes this view from its parent, then drops
     * the owner, tag and context references. The view cannot be used afterwards.
     */
    @Override
    public void destroy() {
        closing = true;

        removeAllViews();

        mainPanel.destroy();

        if (leftPanel != null) {
            leftPanel.destroy();
        }

        if (rightPanel != null) {
            rightPanel.destroy();
        }

        ViewGroup p = (ViewGroup) getParent();
        if (p != null) {
            p.removeView(this);
        }

        owner = null;
        tag = null;
        context = null;
    }

    /**
     * Only the left and right panels held here count as the start and end drawers.
     */
    @Override
    protected boolean isStartDrawerOpen() {
        return leftPanel != null && isDrawerOpen((View) leftPanel);
    }

    @Override
    protected boolean isEndDrawerOpen() {
        return rightPanel != null && isDrawerOpen((View) rightPanel);
    }

    @Override
    public String toString() {
        return new StringBuilder().append("Drawer")
                .append("[").append(tag).append("]")
                .append("@").append(Integer.toHexString(hashCode())).toString();
    }

}
