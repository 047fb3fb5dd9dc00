/*
 * Hosts the whole app in one activity. onCreate builds a bare FrameLayout and the runtime, then
 * parses the app config with a callback. A successful parse creates the page manager, gives it the
 * container, and replays whatever lifecycle state the activity has already reached, since onStart
 * and onResume can run before the parse answers. From then on, lifecycle events, back presses,
 * intents, and activity and permission results flow to the manager and the runtime, while the
 * request and deliver methods answer the page layer's requests for activity-level actions.
 */
package com.uzmap.pkg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.ConsoleMessage;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.uzmap.pkg.common.util.Logger;
import com.uzmap.pkg.device.StatusBarHelper;
import com.uzmap.pkg.devtools.JsErrorDialog;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.permission2.PermissionManager;
import com.uzmap.pkg.uzcore.ActivityPageManager;
import com.uzmap.pkg.uzcore.AnimationPair;
import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzcore.FrameWebView;
import com.uzmap.pkg.uzcore.PermissionResultHandler;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UrlUtils;
import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.external.DialogUtil;
import com.uzmap.pkg.uzcore.external.widget.CustomView;
import com.uzmap.pkg.uzcore.startup.ParseCallback;
import com.uzmap.pkg.uzcore.ui.UpdateDialogController;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * The launcher: brings up the runtime, parses the widget's config and hands its pages to the
 * activity's page manager, whose host it is. Without a config it shows why.
 */
public class EntranceActivity extends UZAppActivity implements ActivityPageManager.PageListener,
        UpdateDialogController.Host {

    /**
     * Created in onCreate and used without a check by the other lifecycle methods, which Android
     * calls only after it.
     */
    private AppRuntime runtime;
    /**
     * Null until a parse succeeds, and null again during a reboot in place; the lifecycle and
     * intent methods test for it.
     */
    private ActivityPageManager manager;
    private FrameLayout container;
    /**
     * True from onStart to onStop and from onResume to onPause, and kept even while the manager is
     * missing, so a later parse can replay them.
     */
    private boolean started, resumed;
    /**
     * The last error dialog shown; it is reused only while it is still on screen.
     */
    private JsErrorDialog jsErrorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        runtime = AppRuntime.createInstance(true);
        runtime.init(getApplication());
        // The content view exists before startApp runs, so either the pages or the error text have
        // a container to go into.
        startApp();
    }

    private void startApp() {
        runtime.parseAsync(new ParseCallback() {
            @Override
            public void onParsed(boolean success, FrameConfig config, String msg) {
                // A finishing activity sets nothing up, so manager stays null and the lifecycle
                // methods skip it.
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    // The manager is obtained for this activity, then wired to the container and
                    // listener before initRouter reads the config.
                    manager = ActivityPageManager.obtain(EntranceActivity.this);
                    manager.setContainer(container);
                    manager.setListener(EntranceActivity.this);
                    // Arguments carried by the launching intent reach the manager before its
                    // router starts.
                    takeWxArguments(getIntent());
                    manager.initRouter(config);
                    // A parse that answers later than the activity's start catches up with it.
                    if (started) {
                        manager.onStart();
                    }
                    if (resumed) {
                        manager.onResume();
                        manager.applyVisualState();
                    }
                    // Startup work runs only after the manager has caught up with the activity's
                    // state.
                    runtime.startupProcess(config, EntranceActivity.this);
                } else {
                    // On failure the parse message fills the screen as centred text and no manager
                    // exists, so a back press then closes the activity.
                    TextView text = new TextView(EntranceActivity.this);
                    text.setGravity(Gravity.CENTER);
                    text.setText(msg);
                    container.addView(text);
                }
            }
        });
    }

    public ActivityPageManager getPageManager() {
        return manager;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is set whether or not the manager exists yet; the replay in startApp reads it.
        started = true;
        if (manager != null) {
            manager.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (manager != null) {
            manager.onResume();
            manager.applyVisualState();
        }
        runtime.resume();
        runtime.dispatchActivityResume(this);
    }

    @Override
    protected void onPause() {
        resumed = false;
        runtime.pause();
        runtime.dispatchActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        started = false;
        if (manager != null) {
            manager.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (manager != null) {
            // The pages are released before the runtime hears of the finish.
            manager.release();
        }
        runtime.dispatchActivityFinish(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Once pages exist, back goes to them as a key event, and the activity never finishes here
        // on its own.
        if (manager != null) {
            manager.handleKeyEvent(android.view.KeyEvent.KEYCODE_BACK, false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent, so a reboot in place reads its arguments;
        // without a manager the intent is only stored.
        setIntent(intent);
        if (manager != null) {
            takeWxArguments(intent);
            manager.dispatchIntent(intent);
        }
    }

    /**
     * What a WeChat message or mini program opened the app with (WXEntryActivity's
     * "wx_arguments") goes to the page layer's extra JSON.
     */
    private void takeWxArguments(Intent intent) {
        String wxArguments = intent.getStringExtra("wx_arguments");
        // An intent without the extra leaves the manager's earlier extra JSON as it was.
        if (wxArguments != null) {
            manager.setExtraJson(wxArguments);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 16061: back from the app's settings screen, where PermissionManager sent the user.
        if (requestCode == 16061) {
            PermissionManager.onActivityResult(requestCode, data);
            return;
        }
        // Other results reach the pages only when a manager exists; before that they are dropped.
        if (manager != null) {
            manager.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result goes to PermissionManager, whatever its request code.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults,
                new PermissionResultHandler(this));
    }

    @Override
    public void deliverHtml5Event(FrameWebView fromWebView, int event, Object data) {
    }

    @Override
    public void deliverConsoleMessage(ConsoleMessage consoleMessage) {
        // Only the message text is logged, without its source or line.
        Logger.log("console: " + consoleMessage.message());
    }

    @Override
    public void deliverPageFinished(WebViewProvider webview, String url) {
    }

    @Override
    public void deliverJsError(String msg) {
        // errors while the dialog shows are added to it
        if (jsErrorDialog != null && jsErrorDialog.isShowing()) {
            jsErrorDialog.appendError(msg);
            return;
        }
        // A dismissed dialog is not reused; the next error gets a new one.
        jsErrorDialog = new JsErrorDialog(this);
        jsErrorDialog.showError(this, msg);
        jsErrorDialog.show();
    }

    @Override
    public void deliverPageStarted(WebViewProvider webview, String url, Bitmap favicon) {
    }

    @Override
    public void deliverProgressChanged(WebViewProvider webview, int newProgress) {
    }

    @Override
    public void onReceivedPageTitle(WebViewProvider webview, String title) {
    }

    @Override
    public void onFirstPageFinish() {
    }

    /**
     * Web pages load in place; a link of another app opens it when the app's rules allow.
     */
    @Override
    public boolean requestShouldOverrideUrlLoading(WebViewProvider webView, String url) {
        // Returning false lets the web view load the address itself; true means the link is
        // handled here, either opened elsewhere or dropped when checkUrlAccess refuses it.
        if (UrlUtils.isUrl(url)) {
            return false;
        }
        if (manager.checkUrlAccess(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        return true;
    }

    @Override
    public boolean requestHandlderIntent(int type) {
        return false;
    }

    @Override
    public boolean requestNativeAccess(WebViewProvider webView, UZModuleContext context) {
        return true;
    }

    @Override
    public boolean requestStartActivity(Intent intent, int requestCode, boolean conflictWithBuiltin) {
        // Results come back through onActivityResult, which passes every code except 16061 to the
        // pages.
        startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * Starts the app again in this activity: the pages go and the config is parsed anew (in
     * loader mode, from a project synced for debugging).
     */
    @Override
    public boolean requestRebootApp(String widgetId) {
        // The manager is released and set to null first, so lifecycle calls during the new parse
        // skip it, while started and resumed keep their values for the replay.
        if (manager != null) {
            manager.release();
            manager = null;
        }
        // The old page views are cleared so that a failed reparse shows its message on an empty
        // screen.
        container.removeAllViews();
        runtime.clearConfig();
        startApp();
        return true;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Starts the app anew; the new start reads the widget again, updates included.
     */
    @Override
    public boolean requestRebootApp() {
        // finish comes before startActivity; the new instance builds its own runtime in onCreate.
        finish();
        startActivity(new Intent(this, EntranceActivity.class));
        return true;
    }

    @Override
    public boolean requestKeepScreenOn(boolean on) {
        return StatusBarHelper.setKeepScreenOn(this, on);
    }

    @Override
    public boolean requestFinishApp(boolean error) {
        finish();
        return true;
    }

    @Override
    public boolean requestScreenSecure(boolean on) {
        StatusBarHelper.setSecureFlag(this, on);
        return true;
    }

    @Override
    public int requestVisualWidth(boolean includeStatusBar) {
        // Both sizes are the container's laid-out size whatever includeStatusBar says, and both
        // are 0 before the first layout.
        return container.getWidth();
    }

    @Override
    public int requestVisualHeight(boolean includeStatusBar) {
        return container.getHeight();
    }

    @Override
    public boolean requestOrientation(int orientation) {
        setRequestedOrientation(orientation);
        return true;
    }

    @Override
    public boolean requestAppInImmerseState() {
        return false;
    }

    @Override
    public boolean requestShowCustomView(CustomView view, int orientation) {
        return false;
    }

    @Override
    public boolean requestHideCustomView() {
        return false;
    }

    @Override
    public boolean requestRemoveLaunchView(boolean animate, AnimationPair anim) {
        return false;
    }

    @Override
    public boolean requestShowLaunchView(boolean animate, AnimationPair anim) {
        return false;
    }

    @Override
    public boolean requestFullScreen(boolean isFull, boolean isRaw) {
        StatusBarHelper.setFullScreen(this, isFull, isRaw);
        return true;
    }

    @Override
    public boolean requestForceFinishAppWidthAlert(String widgetId, String title, String cancelButton) {
        // Any button finishes the activity.
        DialogUtil.showOk(this, title, new DialogUtil.TextCallback() {
            @Override
            public void onResult(int whichButton, String text) {
                finish();
            }
        });
        return true;
    }

    /**
     * A call is forbidden when the config's "forbidden" preference lists its module, or its
     * module.method, comma separated.
     */
    @Override
    public boolean requestShouldForbiddenAccess(String module, String moduleMethod, String url) {
        // For example, with forbidden set to "fs, api.openWin", every fs call is refused, and so
        // is the moduleMethod api.openWin once the entry is trimmed; matching is exact and
        // case-sensitive.
        String forbidden = manager.getCurrentConfig().preferences.get("forbidden");
        if (forbidden == null) {
            return false;
        }
        for (String item : forbidden.split(",")) {
            String name = item.trim();
            if (name.equals(module) || name.equals(moduleMethod)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void requestAppidle(boolean on, int seconds) {
    }
}
