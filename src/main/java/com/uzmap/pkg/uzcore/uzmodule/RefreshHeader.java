/*
 * Base class of a refresh header: subclasses must build the view and apply visibility, while both
 * sizes default to 0 and every event hook does nothing. A subclass overrides only the events it
 * shows.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.view.View;

import com.uzmap.pkg.uzcore.uzmodule.contexts.RefreshInfo;

/**
 * The pull-to-refresh header of a frame: a view above the page that follows the pull. A module
 * registered under a header's name may give its own (HeaderFactory.create).
 */
public abstract class RefreshHeader {

    /**
     * Called to build the header view; HeaderFactory's hooks use the views stored here, so they
     * rely on this running first.
     */
    public abstract View onCreateView(Context context);

    /**
     * How far, in px, a pull must go to refresh; 0 or less for the default.
     */
    public int getRefreshingThreshold(Context context) {
        return 0;
    }

    /**
     * The header's height in px; 0 or less for the default.
     */
    public int getViewHeight(Context context) {
        return 0;
    }

    /**
     * Abstract so each header decides how hiding and showing reach its view.
     */
    public abstract void onSetVisibility(int visibility);

    /**
     * The page's setRefreshHeaderInfo arguments.
     */
    public void onSetRefreshInfo(RefreshInfo info) {
    }

    /**
     * The content's scroll while pulled (negative, down from the top).
     */
    public void onScrollY(int scrollY) {
    }

    /**
     * 1 once the pull passes the threshold, 0 when it goes back under it.
     */
    public void onStateChange(int state) {
    }

    /**
     * Released past the threshold: refreshing.
     */
    public void onRefresh() {
    }

    /**
     * The refresh is done.
     */
    public void onRelease() {
    }

    /**
     * A refresh started by the page (refreshHeaderLoading) while the header was off.
     */
    public void onForceRefresh() {
    }
}
