/*
 * Base class of native modules bound to one web view. It keeps that view as both mWebView and
 * mEngine, the activity when the view's context is a UZAppActivity, a name set from outside, and a
 * cleaned flag. clean is final and runs onClean at most once, after which valid returns false.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.util.UiThread;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

/**
 * A native module of pages: one instance per web view, its jsmethod_name(UZModuleContext)
 * methods called by page script through the bridge.
 */
public class UZModule {

    protected UZWebView mWebView;
    /** The page's engine: runs script in the page and asks whether a call is forbidden. */
    protected UZWebView mEngine;
    /** The activity the page runs in, or null outside the app's activity. */
    protected UZAppActivity mContext;
    private String mModuleName;
    /**
     * Set once by clean and never reset, so a module stays invalid after its page goes.
     */
    private boolean mCleaned;

    public UZModule(UZWebView webView) {
        mWebView = webView;
        mEngine = webView;
        Context context = webView.getContext();
        if (context instanceof UZAppActivity) {
            mContext = (UZAppActivity) context;
        }
    }

    public void setModuleName(String name) {
        mModuleName = name;
    }

    public String getModuleName() {
        return mModuleName;
    }

    public Context context() {
        return mWebView.getContext();
    }

    public UZWidgetInfo getWidgetInfo() {
        return mWebView.getWidgetInfo();
    }

    /**
     * False once the module's page is gone.
     */
    public boolean valid() {
        return !mCleaned;
    }

    /**
     * Goes through UiThread and not mContext, so it does not need the activity.
     */
    public void runOnUiThread(Runnable action) {
        UiThread.runOnUiThread(action);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The page is gone: let go of what the module holds.
     */
    protected void onClean() {
    }

    public final void clean() {
        if (!mCleaned) {
            mCleaned = true;
            onClean();
        }
    }
}
