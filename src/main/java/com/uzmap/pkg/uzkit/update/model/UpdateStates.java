/*
 * Numbers the phases of a widget package fetch: KitController reports DOWNLOADING, then
 * INSTALLING, for each package and ends with DONE or FAILED, and stateText turns a phase into the
 * progress dialog's title.
 */
package com.uzmap.pkg.uzkit.update.model;

import com.uzmap.pkg.uzkit.update.UpdateStrings;

/**
 * The states of fetching widget packages, as reported to the progress dialog and to pages.
 */
public final class UpdateStates {

    /**
     * The states start at 1, so 0 is not a state and falls to the failure text.
     */
    public static final int DOWNLOADING = 1;
    public static final int INSTALLING = 2;
    public static final int DONE = 3;
    public static final int FAILED = 4;

    /**
     * The progress dialog's title for a state; current is the number of the package being
     * fetched (from 1), total how many there are.
     */
    public static String stateText(int state, int current, int total) {
        // For example, stateText(DOWNLOADING, 2, 3) gives downloadingText followed by " (2/3)";
        // DONE drops the counts, and FAILED or any other number goes to failedMessage.
        switch (state) {
            case DOWNLOADING:
                return UpdateStrings.downloadingText + " (" + current + "/" + total + ")";
            case INSTALLING:
                return UpdateStrings.installingText + " (" + current + "/" + total + ")";
            case DONE:
                return UpdateStrings.doneText;
            default:
                return UpdateStrings.failedMessage;
        }
    }
}
