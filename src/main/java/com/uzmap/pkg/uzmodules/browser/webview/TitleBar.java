/*
 * Horizontal bar with a back label on the left and a single-line title filling the rest, cut with
 * an ellipsis at the end. Clicking the back label calls the listener's handleBackPress. Colours
 * start from the static BG_COLOR and TEXT_COLOR, read when the bar is built, and setTextColor
 * later recolours both the title and the back label.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UiStrings;
import com.uzmap.pkg.uzkit.UZUtility;

public class TitleBar extends LinearLayout {

    /**
     * Static and not final, so a change affects only bars built afterwards.
     */
    static int BG_COLOR = 0xff393a3f;
    static int TEXT_COLOR = 0xffffffff;
    private TextView titleView;
    private final BrowserCallback listener;
    private TextView backButton;

    TitleBar(Context context, BrowserCallback listener) {
        super(context);
        this.listener = listener;
        init(context);
    }

    private void init(Context context) {

        this.setBackgroundColor(BG_COLOR);
        this.setOrientation(LinearLayout.HORIZONTAL);

        backButton = new TextView(context);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        backButton.setTextColor(TEXT_COLOR);
        backButton.setText(UiStrings.backLabel);
        // The 15dp side padding widens the label horizontally while its height stays wrapped to
        // the text.
        int padding = UZUtility.dipToPix(15);
        backButton.setPadding(padding, 0, padding, 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        backButton.setLayoutParams(lp);
        this.addView(backButton);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.handleBackPress();
            }
        });

        this.titleView = new TextView(context);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        this.titleView.setTextColor(TEXT_COLOR);
        this.titleView.setSingleLine(true);
        this.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        // MATCH_PARENT width takes the space left after the back label, with a 13dp gap before the
        // title.
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = UZUtility.dipToPix(13);
        this.titleView.setLayoutParams(lp);
        this.addView(this.titleView);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
        backButton.setTextColor(color);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }
}
