/*
 * A fixed, non-cancelable dialog that shows a project sync's progress. createView must run once
 * before setProgress, because it builds the bar and label that setProgress updates; each call then
 * replaces both with the newest counts.
 */
package com.uzmap.pkg.base.devtools;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows which file of a project sync arrives, and how many of how many.
 */
public class SyncProgressDialog extends Dialog {

    private ProgressBar bar;
    private TextView text;

    public SyncProgressDialog(Context context) {
        super(context);
    }

    /**
     * Builds a vertical layout with the label above the horizontal bar. The dialog is made
     * non-cancelable, so back or an outside touch cannot dismiss it while files are still
     * arriving.
     */
    public void createView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        text = new TextView(getContext());
        layout.addView(text);
        layout.addView(bar);
        setContentView(layout);
        setCancelable(false);
    }

    /**
     * The maximum is reset on every call, so a changing length is always followed. For example,
     * uid "a.js", index 3 and length 10 give a bar at 3 of 10 and the text "a.js 3/10".
     */
    public void setProgress(String uid, int index, int length) {
        bar.setMax(length);
        bar.setProgress(index);
        text.setText(uid + " " + index + "/" + length);
    }
}
