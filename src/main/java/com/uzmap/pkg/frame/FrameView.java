/*
 * Turns the recorded frame settings into a PageWebView wrapped in a FrameWrapper. The wrapper is
 * sized from the params' rect, or from the config's default rect when none is set, and registered
 * with the page context under the frame's name. For scroll bars, dialog mode, widget type and
 * bounces, settings missing from the params fall back to FrameConfig values.
 */
package com.uzmap.pkg.frame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrobex.deepengine.apiadapt.APIParams;
import com.dorrobex.deepengine.apiadapt.Frame;
import com.uzmap.pkg.base.util.PageLoadOptions;
import com.uzmap.pkg.base.util.StringUtils;
import com.uzmap.pkg.base.view.ViewUtils;
import com.uzmap.pkg.uzcore.ComponentFactory;
import com.uzmap.pkg.uzcore.PageWebView;
import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.external.JsParamsMap;
import com.uzmap.pkg.uzcore.page.FrameWrapper;
import com.uzmap.pkg.uzcore.page.PageContext;
import com.uzmap.pkg.uzcore.uzmodule.params.FrameParams;

/**
 * Frame created by the deep engine. Setters record values in recordedParams, and the web view is
 * built from them once, on first attach.
 */
public class FrameView extends FrameLayout implements Frame {

    /**
     * Holds setter values keyed by name; loadWebView reads it once, through FrameParams.
     */
    private JsParamsMap recordedParams;

    private final PageContext pageContext;

    /**
     * Stays null until the end of loadWebView. The setters check it to decide whether to act on a
     * live page as well.
     */
    private PageWebView webView;

    /**
     * Because this is set at the start of loadWebView, re-attaching after a detach does not build
     * a second web view.
     */
    private boolean loaded = false;

    public FrameView(Context context, PageContext pageContext) {
        super(context);
        this.pageContext = pageContext;
        recordedParams = new JsParamsMap();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        loadWebView();
    }

    @Override
    public void setName(String name) {
        recordedParams.put("name", name);
    }

    @Override
    public void setUrl(String url) {
        // An empty URL is ignored entirely, so any URL recorded earlier stays in place.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        recordedParams.put("url", url);

        if (webView != null) {
            // A live change loads with null options, whereas the first load in loadWebView uses
            // params.loadOptions.
            webView.loadPage(url, (PageLoadOptions) null);
        }
    }

    @Override
    public void setAvm(boolean avm) {
        recordedParams.put("avm", avm);
    }

    @Override
    public void setBounces(boolean bounces) {
        recordedParams.put("bounces", bounces);
    }

    @Override
    public void setCustomRefreshHeader(String header) {
        recordedParams.put("customRefreshHeader", header);
    }

    @Override
    public void setData(String data) {
        if (StringUtils.isEmpty(data)) {
            return;
        }
        recordedParams.put("data", data);

        if (webView != null) {
            // On a live web view the data is loaded with a null URI, whereas the first load in
            // loadWebView passes the recorded url.
            webView.loadPageData((String) null, data);
        }
    }

    @Override
    public void setHScrollBarEnabled(boolean enable) {
        recordedParams.put("hScrollBarEnabled", enable);
    }

    @Override
    public void setHeaders(APIParams params) {
        recordedParams.put("headers", params.asJSONObject());
    }

    @Override
    public void setHistoryGestureEnabled(boolean enable) {

    }

    @Override
    public void setOverScrollMode(String mode) {
        recordedParams.put("overScrollMode", mode);
    }

    @Override
    public void setPageParam(APIParams params) {
        recordedParams.put("pageParam", params.stringify());
    }

    @Override
    public void setProgress(APIParams params) {
        // Supplying any progress object also turns showProgress on.
        recordedParams.put("showProgress", true);
        recordedParams.put("progress", params.asJSONObject());
    }

    @Override
    public void setReload(boolean reload) {
        recordedParams.put("reload", reload);

        // Reload false is only recorded. Reload true reloads a live web view at once.
        if (webView != null && reload) {
            webView.reload();
        }
    }

    @Override
    public void setScaleEnabled(boolean enable) {
        recordedParams.put("scaleEnabled", enable);
        if (webView != null) {
            webView.setScaleEnabled(enable);
        }
    }

    @Override
    public void setVScrollBarEnabled(boolean enable) {
        recordedParams.put("vScrollBarEnabled", enable);
    }

    public void setAllowEdit(boolean allow) {
        recordedParams.put("allowEdit", allow);

        if (webView != null) {
            webView.setAllowEdit(allow);
        }
    }

    private void loadWebView() {
        if (loaded) {
            return;
        }
        // The flag is set before any other work, so an exception later in setup leaves the frame
        // marked loaded but without a web view.
        loaded = true; 

        final FrameConfig config = pageContext.getConfig();

        // Snapshot of recordedParams at attach time. Later values reach the web view only through
        // the setters that forward them: url, data, reload, scale and allowEdit.
        FrameParams params = new FrameParams(recordedParams.toJson());
        params.setBaseUrl(pageContext.getBaseUrl());
        params.applyConfig(config.rootPath, config.getWidth(), config.getHeight());

        boolean isDialog = params != null ? params.isDialog(config.dialogMode) : config.dialogMode;

        PageWebView webView = ComponentFactory.createWebView(getContext(), pageContext, 2, params.name, isDialog);

        webView.setAllowEdit(params.allowEdit);
        webView.setHorizontalScrollBarEnabled(params.isHScrollBarEnabled(config.hScrollBarEnabled));
        webView.setVerticalScrollBarEnabled(params.isVScrollBarEnabled(config.vScrollBarEnabled));
        webView.setOverScrollMode(params.overScrollMode);
        webView.setHeaders(params.headers);

        final String widgetType = params.getWidgetType(config.widgetType);

        // The web view is created first because createFrameWrapper takes it as the wrapper's
        // content.
        FrameWrapper frameWrapper = ComponentFactory.createFrameWrapper(getContext(), webView, widgetType);
        frameWrapper.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        frameWrapper.setRefreshHeader(params.refreshHeader);

        boolean bounces = config.bounces;
        // The params value is used only when the bounces key is present and non-null; otherwise
        // config.bounces is kept. This lets a recorded false override a true config.
        if (!params.isNull("bounces")) {
            bounces = params.bounces;
        }
        frameWrapper.setBounces(bounces);

        if (params.hasAnimation()) {
            frameWrapper.setOpenAnimation(params.animation);
            // A frame with an open animation starts invisible rather than visible.
            frameWrapper.setVisibility(View.INVISIBLE);
        }

        if (params.hasRect()) {
            ViewUtils.applyRect(frameWrapper, params.getRect(config));
        } else {
            ViewUtils.applyRect(frameWrapper, config.getDefaultRect());
        }

        addView(frameWrapper);

        webView.prepare();
        webView.setScaleEnabled(params.scaleEnabled);
        // The frame is registered under params.name, which is whatever setName recorded before
        // attach.
        pageContext.registerFrame(params.name, frameWrapper);

        final String url = params.url;
        final String data = params.data;
        // Recorded data takes priority and is loaded together with the recorded url; the url alone
        // is loaded only when data is empty.
        if (StringUtils.isEmpty(data)) {
            webView.loadPage(url, params.loadOptions);
        } else {
            webView.loadPageData(url, data);
        }
        // Until this assignment, setters only update recordedParams.
        this.webView = webView;
    }  
}
