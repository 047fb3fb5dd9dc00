/*
 * Keeps one manager per Activity in a static table keyed by UZCoreUtil.activityToStr, created
 * lazily by obtain and removed by release. Web views and modules call into it, and it forwards in
 * two directions. Window, event, intent, config and lifecycle calls go to a PageRouter, which
 * exists only after initRouter; until then each of those calls silently does nothing. Web view
 * callbacks and native requests go to the PageListener host set by setListener, with false or 0
 * returned when no listener is set. A debug float view and WebView debugging are driven whenever
 * isExternalViewShown is true.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.ConsoleMessage;
import android.widget.FrameLayout;

import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzapp.AppState;
import com.uzmap.pkg.uzcore.annotation.InstanceMethod;
import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.web.ResourceCache;
import com.uzmap.pkg.uzcore.external.ViewUtils;
import com.uzmap.pkg.uzcore.external.widget.CustomView;
import com.uzmap.pkg.uzcore.external.widget.DebugFloatView;
import com.uzmap.pkg.uzcore.uzmodule.UZActivityResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.contexts.DrawerPageSpec;
import com.uzmap.pkg.uzcore.uzmodule.contexts.Html5Event;
import com.uzmap.pkg.uzcore.uzmodule.contexts.WidgetContext;
import com.uzmap.pkg.uzkit.update.WidgetInfo;
import com.uzmap.pkg.common.util.MainThreadExecutor;
import com.uzmap.pkg.web.WebViewDebugger;
import com.uzmap.pkg.webview.AppLinkFilter;

import java.util.Hashtable;

import org.json.JSONObject;

public class ActivityPageManager {
    /**
     * Static, so one flag is shared by every manager: handleIntent sets it on the first handled
     * intent of type 22, and release resets it.
     */
    static boolean intentHandled = false;
    /**
     * A Hashtable whose keys are the strings from UZCoreUtil.activityToStr. An entry is removed
     * only by release, and release returns early when no router was ever created.
     */
    private static Hashtable<String, ActivityPageManager> sInstances = new Hashtable<String, ActivityPageManager>();

    /**
     * Static switch shared by all managers; release turns it off.
     */
    private static boolean sTrackingEnabled;

    /**
     * Used by getVisualWidth and getVisualHeight only when no listener is set.
     */
    private FrameLayout mContainer;

    /**
     * At most one callback is pending; startActivityForResult sets it and
     * dispatchActivityResult(int, int, Intent) consumes it.
     */
    private UZActivityResult mActivityResultCallback;

    private PageListener mListener;
    private Activity mActivity;

    /**
     * Attached to the activity in the constructor; checkUrlAccess consults it last, after the
     * config's own allow check.
     */
    protected AppLinkFilter mUrlChecker;
    /**
     * Null until initRouter; almost every forwarding method returns early or gives a default while
     * it is null.
     */
    private PageRouter mRouter;
    private AppRuntime mRuntime;
    /**
     * Set once by onFirstPageFinish and never reset here; it decides whether setPendingMsmAuth
     * opens a page or only stores the data.
     */
    private boolean mFirstPageFinished;
    /**
     * Holds msmAuth data that arrived before the first page finished; a later call before that
     * point overwrites it.
     */
    private String mPendingMsmAuth;
    /**
     * getExtraJson returns "{}" in place of null.
     */
    private String mExtraJson;

    /**
     * Private; callers get instances through obtain so that each activity key maps to a single
     * manager.
     */
    private ActivityPageManager(Activity activity) {
        mActivity = activity;
        mRuntime = AppRuntime.getInstance();
        mUrlChecker = new AppLinkFilter();
        mUrlChecker.attach(activity);
    }

    /**
     * Get-or-create: a null activity yields null, otherwise the registered manager, or a new one
     * that is registered first.
     */
    public static ActivityPageManager obtain(Activity activity) {
        if (activity == null) {
            return null;
        }

        ActivityPageManager instance = lookup(activity);
        if (instance == null) {
            instance = new ActivityPageManager(activity);
            register(activity, instance);
        }
        return instance;
    }

    private static void register(Activity activity, ActivityPageManager manager) {
        String key = UZCoreUtil.activityToStr(activity);
        sInstances.put(key, manager);
    }

    /**
     * Despite the name, this delegates to obtain and so creates and registers a manager when none
     * exists; null comes back only for a null activity.
     */
    public static ActivityPageManager getOrNull(Activity activity) {
        if (activity == null) {
            return null;
        }

        return obtain(activity);
    }

    private static void unregister(Activity activity) {
        String key = UZCoreUtil.activityToStr(activity);
        sInstances.remove(key);
    }

    private static ActivityPageManager lookup(Activity activity) {
        String key = UZCoreUtil.activityToStr(activity);
        return sInstances.get(key);
    }

    public static void enableTracking() {
        sTrackingEnabled = true;
    }

    public static void disableTracking() {
        sTrackingEnabled = false;
    }

    public static boolean isTrackingEnabled() {
        return sTrackingEnabled;
    }

    public FrameLayout getContainer() {
        return mContainer;
    }

    /**
     * The callback is one-shot: it is cleared before its first delivery, so it may start another
     * activity for result. A result that arrives with no pending callback is dropped.
     */
    public final void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (mActivityResultCallback != null) {
            UZActivityResult callback = mActivityResultCallback;
            mActivityResultCallback = null;
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @InstanceMethod
    public final void dispatchConsoleMessage(int level, String sourceID, String message, ConsoleMessage consoleMessage) {
        // Only messages reported with level 3 (errors) reach deliverJsError, which also requires
        // the debug config flag.
        if (level == 3) {
            deliverJsError(message);
        }

        // The listener receives the raw ConsoleMessage for every level, not just errors.
        if (mListener != null) {
            mListener.deliverConsoleMessage(consoleMessage);
        }

        // debug
        if (isExternalViewShown()) {
            // The float view gets level, source and text so it can show console output while
            // debugging.
            final DebugFloatView floatView = DebugFloatView.getInstance(mActivity);
            floatView.sendDebugEvent(level, sourceID, message);
        }
    }

    /**
     * Wraps the data in a fresh Html5Event and sends it to the router only; unlike
     * dispatchHtml5Event, the listener is not told.
     */
    public final void sendHtml5Event(int type, JSONObject data) {
        if (mRouter == null) {
            return;
        }

        Html5Event msg = new Html5Event(null, null);
        msg.type = type;
        msg.data = data;

        mRouter.dispatchHtml5Event(msg);
    }

    public void handleKeyEvent(int keyCode, boolean isDown) {
        if (mRouter == null) {
            return;
        }

        mRouter.handleKeyEvent(keyCode, isDown);
    }

    public final void dispatchIntent(Intent intent) {
        if (mRouter == null) {
            return;
        }

        mRouter.dispatchIntent(intent);
    }

    public void setContainer(FrameLayout container) {
        mContainer = container;
    }

    @InstanceMethod
    public final void onProgressChanged(FrameWebView webView, int newProgress) {
        if (mListener != null) {
            mListener.deliverProgressChanged(webView.getProvider(), newProgress);
        }
    }

    /**
     * The listener is notified first, with the message payload, and the router still receives the
     * event when no listener is set.
     */
    public final void dispatchHtml5Event(FrameWebView fromWebView, Html5Event message) {
        if (mListener != null) {
            mListener.deliverHtml5Event(fromWebView, message.type, message.getPayload());
        }

        if (mRouter == null) {
            return;
        }

        mRouter.dispatchHtml5Event(message);
    }

    @InstanceMethod
    public final void onPageFinished(FrameWebView webView, String url) {
        if (mListener != null) {
            mListener.deliverPageFinished(webView.getProvider(), url);
        }
    }

    @InstanceMethod
    public final void onPageStarted(FrameWebView webView, String url, Bitmap favicon) {
        if (mListener != null) {
            mListener.deliverPageStarted(webView.getProvider(), url, favicon);
        }
    }

    /**
     * Creates and initializes the router once; a later call with another config is ignored, so
     * config changes go through updateConfig.
     */
    public void initRouter(final FrameConfig config) {
        if (mRouter == null) {
            mRouter = new PageRouter(this);
            mRouter.init(config);
        }
    }

    public void showDebugFloatView(final DebugFloatView.Settings settings, boolean isInit) {
        // The float view is a per-activity instance; the icon comes from the settings' level and
        // label.
        DebugFloatView floatView = DebugFloatView.getInstance(mActivity);
        floatView.setIconFromResource(settings.level, settings.label);
        // A tap on the float view opens the connect dialog unless this answers true. While the
        // external view is shown, a tap while the router is busy dispatches the default widget
        // instead. When it is not shown and the settings are inactive, it dispatches the default
        // widget and the dialog opens.
        floatView.setVisibilityCheck(new DebugFloatView.Condition() {
            @Override
            public boolean check() {
                if (isExternalViewShown()) {
                    if (!isRouterBusy()) {
                        return false;
                    }

                    dispatchWidget(null, false);
                } else if (!settings.isActive()) {
                    dispatchWidget(null, false);
                    return false;
                }

                return true;
            }
        });
        // The app id comes from getCurrentConfig, which is the runtime's initial config when no
        // router exists yet.
        floatView.setProjectInfo(isAppStateActive(), getCurrentConfig().appId);
        floatView.setDebugEnabled(isInit);
        // Adding only when not yet shown lets repeated calls update the existing view in place.
        if (!floatView.isShown()) {
            floatView.addToWindow();
        }
    }

    public void setListener(PageListener listener) {
        this.mListener = listener;
    }

    /**
     * A null context is passed by the float view's tap check and by wifiDebug.
     */
    public void dispatchWidget(WidgetContext ctx, boolean needPreload) {
        if (mRouter == null) {
            return;
        }

        mRouter.dispatchWidget(ctx, needPreload);
    }

    /**
     * A page's openWin: the window opens over the others, or comes to the front.
     */
    public void openWindow(DrawerPageSpec spec) {
        if (mRouter == null) {
            return;
        }

        mRouter.openPage(spec);
    }

    /**
     * A page's closeWin; a null animation closes the window back the way it opened.
     */
    public void closeWindow(String name, JSONObject animation) {
        if (mRouter == null) {
            return;
        }

        mRouter.closeWindow(name, animation);
    }

    public void execScript(FrameWebView from, String name, String frameName, String script) {
        if (mRouter == null) {
            return;
        }

        mRouter.execScript(from, name, frameName, script);
    }

    protected void dispatchModuleMessage(ModuleMessage msg) {
        if (mRouter == null) {
            return;
        }

        mRouter.dispatchModuleMessage(msg);
    }

    /**
     * A null argument becomes an empty url. When UrlUtils.isUrl accepts the url, a hidden,
     * unanimated, standalone overlay page named cloud_start_ad is opened; otherwise the router's
     * showStartAd receives the original object, which may be null.
     */
    public void startCloudAd(Object urlOrData) {
        if (mRouter == null) {
            return;
        }

        FrameConfig currConfig = mRouter.getCurrentConfig();

        String url = "";
        if (urlOrData != null) {
            url = urlOrData.toString();
        }

        DrawerPageSpec spec = new DrawerPageSpec();
        spec.name = "cloud_start_ad";
        spec.url = url;

        // Widget and origin are copied from the current config so the ad page is tied to the
        // widget that is showing.
        spec.setWidget(currConfig.getWidget());
        spec.setOrigin(currConfig.origin, currConfig.getOriginName(), currConfig.getOriginUrl());

        if (UrlUtils.isUrl(spec.url)) {
            spec.animated = false;
            spec.standalone = true;
            spec.overlay = true;

            spec.setVisible(false);
            spec.applyAdStyle();

            mRouter.openPage(spec);
        } else {
            mRouter.showStartAd(urlOrData);
        }
    }

    /**
     * Before the first page finishes the data is only stored, and onFirstPageFinish replays it.
     * After that it opens an unanimated standalone overlay page named msmAuth whose url is the
     * data itself.
     */
    public final void setPendingMsmAuth(String data) {
        if (!isFirstPageFinished()) {
            mPendingMsmAuth = data;
            return;
        } else {
            DrawerPageSpec spec = new DrawerPageSpec();
            spec.name = "msmAuth";
            spec.url = data;

            spec.animated = false;
            spec.standalone = true;
            spec.overlay = true;
            spec.applyAuthStyle();

            mRouter.openPage(spec);
        }
    }

    /**
     * Overload keyed by scheme; it goes to the router and does not touch the pending
     * mActivityResultCallback.
     */
    public final void dispatchActivityResult(String scheme, Intent intent, int resultCode) {
        if (mRouter == null) {
            return;
        }

        mRouter.dispatchActivityResult(scheme, intent, resultCode);
    }

    public final void dispatchDebugInfo(String method, String extra, String ext) {
        if (mRouter == null) {
            return;
        }

        mRouter.dispatchDebugInfo(method, extra, ext);
    }

    /**
     * The method name is turned into a numeric type by EventTypeMapper, then takes the same route
     * as sendHtml5Event(int, JSONObject).
     */
    public final void sendHtml5Event(String method, JSONObject data) {
        int type = EventTypeMapper.getType(method);
        sendHtml5Event(type, data);
    }

    @InstanceMethod
    public final void requestAppIdle(boolean idle, int duration) {
        if (mListener != null) {
            mListener.requestAppidle(idle, duration);
        }
    }

    public final void dispatchWidgetInfo(boolean fromCloud, WidgetInfo newInfo) {
        if (mRouter == null) {
            return;
        }

        mRouter.dispatchWidgetInfo(fromCloud, newInfo);
    }

    public final void dispatchCallback(boolean success, String appId) {
        if (mRouter == null) {
            return;
        }

        mRouter.dispatchCallback(success, appId);
    }

    @InstanceMethod
    public final void requestFullScreen(boolean full, boolean top) {
        if (mListener != null) {
            mListener.requestFullScreen(full, top);
        }
    }

    /**
     * Asks the router; handleIntent, by contrast, asks the listener.
     */
    public boolean routeIntent(int id) {
        if (mRouter == null) {
            return false;
        }

        return mRouter.routeIntent(id);
    }

    /**
     * Without a listener, native access is refused by returning false.
     */
    @InstanceMethod
    public final boolean requestNativeAccess(FrameWebView webView, UZModuleContext context) {
        if (mListener != null) {
            return mListener.requestNativeAccess(webView.getProvider(), context);
        }
        return false;
    }

    @InstanceMethod
    public final boolean requestShowCustomView(CustomView view, int orientation) {
        if (mListener != null) {
            return mListener.requestShowCustomView(view, orientation);
        }

        return false;
    }

    /**
     * Only one result callback may be pending, so this returns false without launching while one
     * is waiting. A null result launches with no callback registered. When nothing is launched,
     * the callback is dropped again.
     */
    @InstanceMethod
    public boolean startActivityForResult(UZActivityResult result, Intent intent, int requestCode, boolean conflictWithBuiltin) {
        if (mActivityResultCallback != null) {
            return false;
        }

        if (result != null) {
            mActivityResultCallback = result;
        }

        // The listener decides whether to launch; true means launched, and the callback then stays
        // pending until a result is dispatched.
        if (mListener != null && mListener.requestStartActivity(intent, requestCode, conflictWithBuiltin)) {
            return true;
        }

        // Clearing here keeps a failed launch from leaving a callback that would make every later
        // call return false.
        mActivityResultCallback = null;
        return false;
    }

    @InstanceMethod
    public final boolean requestFinishApp(boolean isSuccess) {
        if (mListener != null) {
            return mListener.requestFinishApp(isSuccess);
        }

        return false;
    }

    @InstanceMethod
    public boolean requestRemoveLaunchView(boolean animate, AnimationPair anim) {
        if (mListener != null) {
            return mListener.requestRemoveLaunchView(animate, anim);
        }

        return false;
    }

    @InstanceMethod
    public final void requestOrientation(int type) {
        if (mListener != null) {
            mListener.requestOrientation(type);
        }
    }


    public void updateConfig(FrameConfig newConfig) {
        if (mRouter == null) {
            return;
        }

        mRouter.updateConfig(newConfig);
    }

    /**
     * The default widget is dispatched with preload first, unless the router is busy. The config
     * built from the URL, tagged "wifidebug", is applied in a task posted to the main thread, so
     * it runs after this call returns. Both steps do nothing while no router exists.
     */
    public final void wifiDebug(final String wifiUrl) {
        if (!isRouterBusy()) {
            dispatchWidget(null, true);
        }

        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                FrameConfig frameConfig = FrameConfig.fromUrl(wifiUrl, "wifidebug");
                updateConfig(frameConfig);
            }
        });
    }

    @InstanceMethod
    public final void setKeepScreenOn(boolean keepOn) {
        if (mListener != null) {
            mListener.requestKeepScreenOn(keepOn);
        }
    }

    /**
     * The debug flag of the current config; it gates deliverJsError and WebView debugging in
     * applyVisualState.
     */
    public boolean isConfigEnabled() {
        return getCurrentConfig().debug;
    }

    @InstanceMethod
    public final boolean requestShouldOverrideUrlLoading(FrameWebView webView, String url) {
        if (mListener != null) {
            return mListener.requestShouldOverrideUrlLoading(webView.getProvider(), url);
        }

        return false;
    }

    /**
     * The listener's verdict is returned, and access is allowed when no listener is set. While the
     * external view is shown, the float view receives the call whatever the verdict, with the app
     * id taken from the default config, then the current config, then a placeholder string.
     */
    @InstanceMethod
    public final boolean shouldForbidAccess(String module, String moduleMethod, String url) {
        boolean forbidden = false;
        if (mListener != null) {
            forbidden = mListener.requestShouldForbiddenAccess(module, moduleMethod, url);
        }

        if (isExternalViewShown()) {
            FrameConfig defaultConfig = getDefaultConfig();
            if (defaultConfig == null) {
                defaultConfig = getCurrentConfig();
            }

            String appId = "YOUR_APP_ID";
            if (defaultConfig != null) {
                appId = defaultConfig.appId;
            }

            DebugFloatView floatView = DebugFloatView.getInstance(mActivity);
            floatView.sendDebugInfo(moduleMethod, url, appId);
        }

        return forbidden;
    }

    @InstanceMethod
    public boolean requestShowLaunchView(boolean animate, AnimationPair anim) {
        if (mListener != null) {
            return mListener.requestShowLaunchView(animate, anim);
        }

        return false;
    }


    @InstanceMethod
    public final void onReceivedPageTitle(FrameWebView webView, String title) {
        if (mListener != null) {
            mListener.onReceivedPageTitle(webView.getProvider(), title);
        }
    }

    public final void setExtraJson(String extra) {
        mExtraJson = extra;
    }

    /**
     * True when the device screen reports a navigation bar or AppState is active; it gates the
     * float view, its debug service and WebView debugging.
     */
    public boolean isExternalViewShown() {
        return (hasExternalView() || isAppStateActive());
    }

    /**
     * Without a listener this returns false, and type 22 is not marked. With one, the first type
     * 22 call sets the static flag and returns the listener's answer; each later type 22 call,
     * from any manager, returns false without asking until release resets the flag.
     */
    @InstanceMethod
    public boolean handleIntent(int id) {
        boolean ret = false;

        if (mListener != null) {
            // intent type 22 is only handled once until release()
            if (id == 22) {
                if (intentHandled) {
                    return false;
                }

                intentHandled = true;
            }

            ret = mListener.requestHandlderIntent(id);
        }

        return ret;
    }

    @InstanceMethod
    public boolean requestForceFinishAppWithAlert(String widgetId, String title, String cancelButton) {
        if (mListener != null) {
            return mListener.requestForceFinishAppWidthAlert(widgetId, title, cancelButton);
        }

        return false;
    }

    @InstanceMethod
    public boolean requestScreenSecure(boolean on) {
        if (mListener != null) {
            return mListener.requestScreenSecure(on);
        }

        return false;
    }

    /**
     * Falls back from the listener to the container height, then 0; an Android view reports 0
     * before its first layout.
     */
    @InstanceMethod
    public final int getVisualHeight(boolean includeStatusBar) {
        if (mListener != null) {
            return mListener.requestVisualHeight(includeStatusBar);
        }

        if (mContainer != null) {
            return mContainer.getHeight();
        }

        return 0;
    }

    public boolean isAppStateActive() {
        return AppState.isActive();
    }

    /**
     * A string that UrlUtils.isUrl accepts is rejected at once. Any other string is allowed if the
     * current config allows it, and otherwise only if the AppLinkFilter allows it.
     */
    @InstanceMethod
    public final boolean checkUrlAccess(String url) {
        if (UrlUtils.isUrl(url)) {
            return false;
        }

        if (getCurrentConfig().allowsUrl(url)) {
            return true;
        }

        return mUrlChecker.allows(url);
    }

    @InstanceMethod
    public final int getVisualWidth(boolean includeStatusBar) {
        if (mListener != null) {
            return mListener.requestVisualWidth(includeStatusBar);
        }

        if (mContainer != null) {
            return mContainer.getWidth();
        }

        return 0;
    }

    /**
     * JS errors reach the host only when the config's debug flag is on and a listener is set.
     */
    public final void deliverJsError(String message) {
        if (isConfigEnabled() && mListener != null) {
            mListener.deliverJsError(message);
        }
    }

    public boolean hasExternalView() {
        DeviceScreen screen = DeviceScreen.getInstance();
        return screen.hasNavigationBar();
    }

    public Activity getActivity() {
        return mActivity;
    }

    @InstanceMethod
    public final boolean requestReboot(String widgetId) {
        if (mListener != null) {
            return mListener.requestRebootApp(widgetId);
        }

        return false;
    }

    /**
     * Before initRouter this and getDefaultConfig both return the runtime's initial config, so the
     * two match until the router exists.
     */
    public FrameConfig getCurrentConfig() {
        if (mRouter != null) {
            return mRouter.getCurrentConfig();
        }

        return mRuntime.getInitialConfig();
    }

    public FrameConfig getDefaultConfig() {
        if (mRouter != null) {
            return mRouter.getDefaultConfig();
        }

        return mRuntime.getInitialConfig();
    }

    /**
     * With no router nothing is applied, not even the WebView debug setting.
     */
    public void applyVisualState() {
        if (mRouter != null) {
            mRouter.applyVisualState();
        } else {
            return;
        }

        // API 19 is the first Android level with WebView content debugging. It is switched on only
        // when the debug flag is set and the external view is shown, and explicitly off otherwise,
        // so turning either off disables it.
        if (ViewUtils.sdkInt >= 19) {
            if (isConfigEnabled() && isExternalViewShown()) {
                WebViewDebugger.setDebugEnabled(mActivity, true);
            } else {
                WebViewDebugger.setDebugEnabled(mActivity, false);
            }
        }
    }

    /**
     * Steps run in order: tracking off, router release, shared ResourceCache cleared, this
     * activity's entry removed, type 22 flag reset. mRouter is not nulled, and a later obtain for
     * the same activity builds a new manager.
     */
    public void release() {
        if (mRouter == null) {
            return;
        }

        disableTracking();

        mRouter.release();

        ResourceCache.getInstance().clear();

        unregister(mActivity);

        intentHandled = false;
    }

    public final boolean isFirstPageFinished() {
        return mFirstPageFinished;
    }

    /**
     * True only when a router exists and reports content.
     */
    public final boolean hasRouter() {
        if (mRouter == null) {
            return false;
        }

        return mRouter.hasContent();
    }

    /**
     * The router is stopped before the float view's debug service; onStart runs the same pair in
     * the same order, starting both.
     */
    public final void onStop() {
        if (mRouter == null) {
            return;
        }

        mRouter.onStop();

        if (isExternalViewShown()) {
            DebugFloatView floatView = DebugFloatView.getInstance(mActivity);
            floatView.stopDebugService();
        }
    }

    public final void onStart() {
        if (mRouter != null) {
            mRouter.onStart();
        } else {
            return;
        }

        if (isExternalViewShown()) {
            DebugFloatView floatView = DebugFloatView.getInstance(mActivity);
            floatView.startDebugService();
        }
    }

    public void onResume() {
        if (mRouter == null) {
            return;
        }

        mRouter.onResume();
    }

    /**
     * Never returns null: "{}" is the empty default.
     */
    public final String getExtraJson() {
        if (mExtraJson != null) {
            return mExtraJson;
        }

        return "{}";
    }

    /**
     * False when no router exists, so wifiDebug then tries to dispatch, which does nothing without
     * a router.
     */
    public boolean isRouterBusy() {
        return mRouter != null && mRouter.isBusy();
    }

    /**
     * Removes the float view once neither a navigation bar nor an active AppState remains.
     */
    public void checkExternalView() {
        if (isExternalViewShown()) {
            return;
        }

        final DebugFloatView floatView = DebugFloatView.getInstance(mActivity);
        floatView.removeFromWindow();
    }

    @InstanceMethod
    public final String getPlatformName() {
        return mRuntime.getPlatformName();
    }

    @InstanceMethod
    public final String getPlatformVersion() {
        return mRuntime.getPlatformVersion();
    }


    @InstanceMethod
    public final void onFirstPageFinish() {
        // The flag must be set before the replay, so that setPendingMsmAuth takes its page-opening
        // branch instead of storing the data again.
        mFirstPageFinished = true;

        if (mPendingMsmAuth != null) {
            setPendingMsmAuth(mPendingMsmAuth);
            mPendingMsmAuth = null;
        }

        if (mListener != null) {
            mListener.onFirstPageFinish();
        }

        // Settings(0) and a true init flag show the float view with debugging enabled once the
        // first page is ready.
        if (isExternalViewShown()) {
            showDebugFloatView(new DebugFloatView.Settings(0), true);
        }
    }

    @InstanceMethod
    public final void hideCustomView() {
        if (mListener != null) {
            mListener.requestHideCustomView();
        }
    }

    @InstanceMethod
    public boolean isAppInImmerseState() {
        if (mListener != null) {
            return mListener.requestAppInImmerseState();
        }

        return false;
    }

    /**
     * Host-side callbacks; the manager returns each boolean request result as it is, and returns
     * false or 0 when no listener is set.
     */
    public interface PageListener {
        void deliverHtml5Event(FrameWebView fromWebView, int event, Object data);

        void deliverConsoleMessage(ConsoleMessage consoleMessage);

        void deliverPageFinished(WebViewProvider webview, String url);

        void deliverJsError(String msg);

        void deliverPageStarted(WebViewProvider webview, String url, Bitmap favicon);

        void deliverProgressChanged(WebViewProvider webview, int newProgress);

        void onReceivedPageTitle(WebViewProvider webview, String title);

        void onFirstPageFinish();

        boolean requestShouldOverrideUrlLoading(WebViewProvider webView, String url);

        boolean requestHandlderIntent(int type);

        boolean requestNativeAccess(WebViewProvider webView, UZModuleContext context);

        boolean requestStartActivity(Intent intent, int requestCode, boolean conflictWithBuiltin);

        boolean requestRebootApp(String widgetId);

        boolean requestKeepScreenOn(boolean on);

        boolean requestFinishApp(boolean error);

        boolean requestScreenSecure(boolean on);

        int requestVisualWidth(boolean includeStatusBar);

        int requestVisualHeight(boolean includeStatusBar);

        boolean requestOrientation(int orientation);

        boolean requestAppInImmerseState();

        boolean requestShowCustomView(CustomView view, int orientation);

        boolean requestHideCustomView();

        boolean requestRemoveLaunchView(boolean animate, AnimationPair anim);

        boolean requestShowLaunchView(boolean animate, AnimationPair anim);

        boolean requestFullScreen(boolean isFull, boolean isRaw);

        boolean requestForceFinishAppWidthAlert(final String widgetId, final String title, final String cancelButton);

        boolean requestShouldForbiddenAccess(String module, String moduleMethod, String url);

        void requestAppidle(boolean on, int seconds);
    }
}
