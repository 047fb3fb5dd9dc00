/*
 * A web view with scripts, DOM storage and file access turned on that registers an ApiModule and
 * the shared local storage bridge as JavaScript interfaces. It uses ClientCertWebClient and a
 * chrome client that reports to the activity's ActivityPageManager, and it belongs to one
 * DrawerPageView host. Options from page calls build up in a JSON object until applySettings
 * applies them. Load progress goes to a dialog when setProgressDialogEnabled is on, otherwise to
 * the parent FrameRefreshView's bar, and events go out through the host window or, for bottom
 * pulls, through the manager.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.contexts.Html5Event;
import com.uzmap.pkg.uzcore.uzmodule.jsinterface.ApiModule;
import com.uzmap.pkg.uzcore.uzmodule.jsinterface.LocalStorageBridge;
import com.uzmap.pkg.uzcore.web.bridge.BridgeScript;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;
import com.uzmap.pkg.webview.DownloadDialog;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The web view of a window (type 0), a frame (1) or a frame of a group (2). It registers the
 * page's bridge objects and reports the page's load, progress, title and console to the
 * activity's manager. A link to a file is downloaded with the progress dialog, then opened.
 */
public class FrameWebView extends UZWebView {

    /**
     * The name under which page scripts reach the LocalStorageBridge.
     */
    public static final String LOCAL_STORAGE = "localStorage";

    private final DrawerPageView host;
    private final ActivityPageManager manager;
    private final ApiModule apiModule;
    /**
     * False by default; when true, onProgressChanged shows a dialog in place of the frame's bar.
     */
    private boolean progressDialogEnabled;
    private ProgressDialog progressDialog;
    /**
     * Options gathered from the page's calls, read by applySettings and isLongClickAllowed.
     */
    private final JSONObject options = new JSONObject();

    public FrameWebView(int type, Context context, DrawerPageView host) {
        super(context);
        this.host = host;
        // The context must be an Activity; it is cast here and for the web client, and any other
        // context throws ClassCastException.
        manager = ActivityPageManager.obtain((Activity) context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        setWebViewClient(new ClientCertWebClient((Activity) context));
        setWebChromeClient(new PageChromeClient());
        apiModule = new ApiModule(this);
        // Interfaces are added before any page loads, so the first page already sees them.
        addJavascriptInterface(apiModule, BridgeScript.bridgeName);
        addJavascriptInterface(LocalStorageBridge.getInstance(context), LOCAL_STORAGE);
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                // Only the url and the mime type go to DownloadDialog; the user agent, disposition
                // and length are not passed.
                DownloadDialog.start(getContext(), url, mimetype);
            }
        });
    }


    public DrawerPageView getHost() {
        return host;
    }

    public ApiModule getApiModule() {
        return apiModule;
    }

    public WebViewProvider getProvider() {
        // Returns this view itself as the WebViewProvider.
        return this;
    }

    public AppInfo getAppInfo() {
        // Built from the host window's current frame config on each call, so a later
        // setFrameConfig on the host changes the result.
        return host.getFrameConfig().toAppInfo();
    }

    @Override
    public UZWidgetInfo getWidgetInfo() {
        return host.getFrameConfig().getWidget();
    }

    @Override
    public boolean isForbidden(String url, String module, String event) {
        // For example module "api" with event "openWin" is checked as "api.openWin" together with
        // the page url.
        return manager.shouldForbidAccess(module, module + "." + event, url);
    }

    @Override
    public void applyOverride() {
        // Only the first call triggers onFirstPageFinish; later calls do nothing while
        // isFirstPageFinished is true.
        if (!manager.isFirstPageFinished()) {
            manager.onFirstPageFinish();
        }
    }

    /**
     * A view laid over the page that scrolls with it.
     */
    public void addCustomView(View view, boolean visible) {
        // GONE when not visible, so the view takes no space.
        view.setVisibility(visible ? VISIBLE : GONE);
        addView(view);
    }

    /**
     * A frame whose progress is an alert: a dialog while the page loads.
     */
    public void setProgressDialogEnabled(boolean enabled) {
        progressDialogEnabled = enabled;
    }

    private void showProgress(int progress) {
        // The first progress below 100 opens the dialog, and later updates reuse it; reaching 100
        // dismisses it and clears the field, so the next load shows a fresh one. Its options come
        // from the parent FrameRefreshView, so the page must sit in one when this mode is on.
        if (progress < 100 && progressDialog == null) {
            DialogOptions options = ((FrameRefreshView) getParent()).getRefreshConfig();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle(options.title);
            progressDialog.setMessage(options.text != null ? options.text : UiStrings.loadingText);
            // A modal option makes the dialog non-cancelable.
            progressDialog.setCancelable(!options.modal);
            progressDialog.show();
        } else if (progress >= 100 && progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Keeps the options of the page's call ({name: value}; null adds none), a later value of a
     * name replacing the earlier; applySettings puts them into effect.
     */
    public void applyOption(JSONObject option) {
        if (option == null) {
            return;
        }
        // Each key is copied in turn; for example {reload:true} followed by {reload:false,
        // allowEdit:true} leaves reload false and allowEdit true.
        for (Iterator<String> names = option.keys(); names.hasNext();) {
            String name = names.next();
            try {
                options.put(name, option.opt(name));
            } catch (Exception e) {
                // a value read from JSON always goes back in
            }
        }
    }

    /**
     * The kept options: "reload" loads the page afresh rather than from the cache; "allowEdit"
     * (isLongClickAllowed) lets long presses select text anywhere.
     */
    public void applySettings() {
        // Only reload is applied here; without it the cache mode is LOAD_DEFAULT.
        getSettings().setCacheMode(options.optBoolean("reload")
                ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
    }

    @Override
    public boolean isLongClickAllowed() {
        // True if either allowEdit or the base class allows long clicks.
        return options.optBoolean("allowEdit") || super.isLongClickAllowed();
    }

    /**
     * Pinch and double-tap zoom, without the zoom buttons.
     */
    public void setScaleEnabled(boolean enabled) {
        WebSettings settings = getSettings();
        settings.setSupportZoom(enabled);
        settings.setBuiltInZoomControls(enabled);
        // The zoom buttons stay off in both cases, so only gestures zoom.
        settings.setDisplayZoomControls(false);
    }

    /**
     * Sends this page the event (a runtime type, or the page's own name) with data, through its
     * window; a runtime event reaches this page's listeners only.
     */
    public void sendEvent(int type, JSONObject data, String name) {
        // The event names this page as its source, so a runtime type above 0 reaches only this
        // page's listeners in the host, while type 0 with a name reaches every listener of that
        // name.
        Html5Event event = new Html5Event(this, name);
        event.type = type;
        event.data = data;
        host.dispatchHtml5Event(event);
    }

    /**
     * The user pulled up at the page's bottom: the page hears "scrolltobottom".
     */
    public void onPullUpAtBottom() {
        Html5Event event = new Html5Event(this, null);
        event.type = EventTypeMapper.getType("scrolltobottom");
        // Goes to the manager, not straight to the host window.
        manager.dispatchHtml5Event(this, event);
    }

    @Override
    public void destroy() {
        // An open dialog is dismissed first, and the ApiModule is cleaned before the base destroy
        // runs.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        apiModule.clean();
        super.destroy();
    }

    @Override
    public void onViewFocusChange(android.view.View v, boolean hasFocus) {
        host.onFocusChanged(hasFocus);
    }

    private class PageChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Dialog mode replaces the parent's bar; either way the manager still hears every
            // progress value.
            if (progressDialogEnabled) {
                showProgress(newProgress);
            } else if (getParent() instanceof FrameRefreshView) {
                ((FrameRefreshView) getParent()).setProgress(newProgress);
            }
            manager.onProgressChanged(FrameWebView.this, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            manager.onReceivedPageTitle(FrameWebView.this, title);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage msg) {
            // Only ERROR maps to level 3; warnings, logs and debug messages all become 0.
            int level = msg.messageLevel() == ConsoleMessage.MessageLevel.ERROR ? 3 : 0;
            manager.dispatchConsoleMessage(level, msg.sourceId(), msg.message(), msg);
            // Returning true marks the message as handled, so WebView does not log it again
            // itself.
            return true;
        }
    }
}
