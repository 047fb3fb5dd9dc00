/*
 * Holds one parsed update check: flags and texts are set field by field, with a validity mark and
 * the widget list beside them. getUpdateType folds closed, update and force into one number,
 * checking them in that order.
 */
package com.uzmap.pkg.uzkit.update.model;

import com.uzmap.pkg.uzkit.update.LauncherInfo;
import com.uzmap.pkg.uzkit.update.WidgetInfo;

import java.util.List;

/**
 * The update server's answer to a check, as UpdateParser reads it: the app's newest version and
 * whether to update to it, whether this version is closed, and the widget packages to fetch.
 */
public class VersionInfo {

    /** What unreadable answers parse to: invalid, with no update. */
    public static final VersionInfo EMPTY = new VersionInfo(0);

    /**
     * Set once by the constructor; EMPTY has 0.
     */
    public final int status;
    /**
     * Starts false, so EMPTY and any answer not marked by setValid(true) read as invalid.
     */
    private boolean valid;

    public boolean push;
    public boolean update;
    /** The update may not be declined. */
    public boolean force;
    public boolean closed;
    public String version;
    /** Shown when the app is closed. */
    public String closeTip;
    /** What the new version brings. */
    public String updateTip;
    /** Where the new version's package is downloaded from. */
    public String source;
    /** When the new version came out. */
    public String time;
    public LauncherInfo launcher;
    private List<WidgetInfo> widgets;

    public VersionInfo(int status) {
        this.status = status;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    public void setWidgets(List<WidgetInfo> widgets) {
        this.widgets = widgets;
    }

    /**
     * Null when the answer had no "widgets".
     */
    public List<WidgetInfo> getWidgets() {
        return widgets;
    }

    /**
     * 3: the app is closed; 2: an update that may not be declined; 1: an update; 0: none.
     */
    public int getUpdateType() {
        // Closed wins over everything: closed and update both true still give 3, not 1 or 2.
        if (closed) {
            return 3;
        }
        if (update) {
            // force matters only when update is true; force alone gives 0.
            return force ? 2 : 1;
        }
        return 0;
    }
}
