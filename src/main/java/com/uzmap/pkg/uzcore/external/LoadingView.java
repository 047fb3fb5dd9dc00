/*
 * Builds a centred box holding a spinner, a bold title line and a message line, all created in the
 * constructor. The spinner and the lines are added to the box in that order, which fixes their
 * order top to bottom. setTexts shows or hides the two lines, and showProgress makes the spinner
 * and the whole view visible. setDimmed and setTouchEnabled change only this overlay's own
 * background and clickability.
 */
package com.uzmap.pkg.uzcore.external;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uzmap.pkg.util.BitmapUtils;
import com.uzmap.pkg.uzcore.UZCoreUtil;

/**
 * Overlay with a centred translucent dark box of at least 80dp, a spinner, and a title and a
 * message on single lines cut off at the end.
 */
public class LoadingView extends RelativeLayout {

	private TextView titleView;
	private TextView messageView;
	private ProgressBar progressBar;
	private LinearLayout container;

	public LoadingView(Context context) {
		super(context);

		// The vertical container is the dark box; it is centred in this overlay and wraps its
		// content.
		this.container = new LinearLayout(context);
		this.container.setOrientation(LinearLayout.VERTICAL);
		this.container.setGravity(Gravity.CENTER);

		// The 80dp minimum keeps the box square-ish even with no text shown.
		int px80 = UZCoreUtil.dipToPix(80);
		this.container.setMinimumWidth(px80);
		this.container.setMinimumHeight(px80);

		RelativeLayout.LayoutParams rParams = ViewUtils.createRelativeLayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		this.container.setLayoutParams(rParams);
		addView(this.container);

		// Alpha 0xb4 out of 0xff makes a partly see-through black.
		int mainBgColor = 0xb4000000;
		// The same colour at both ends gives a flat fill, while a GradientDrawable still allows
		// rounded corners.
		GradientDrawable background = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { mainBgColor, mainBgColor });
		// The radius is given in pixels, not dp, so corners look smaller on dense screens.
		background.setCornerRadius(10.0F);
		BitmapUtils.setBackground(this.container, background);

		int px5 = UZCoreUtil.dipToPix(5);
		// Padding is 10dp on the sides and 5dp at the top and bottom.
		this.container.setPadding(px5 * 2, px5, px5 * 2, px5);

		this.progressBar = new ProgressBar(context);
		this.progressBar.setIndeterminate(true);
		// The spinner is a 25dp square with 5dp below it before the first text line.
		int px25 = UZCoreUtil.dipToPix(25);
		LinearLayout.LayoutParams progressParams = ViewUtils.createLinearLayoutParams(px25, px25);
		progressParams.gravity = Gravity.CENTER;
		progressParams.bottomMargin = px5;
		this.progressBar.setLayoutParams(progressParams);
		this.container.addView(this.progressBar);

		// The title is created before the message, so it sits above it in the box.
		this.titleView = newLine(context, 15.0F);
		this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
		this.messageView = newLine(context, 14.0F);
	}

	private TextView newLine(Context context, float size) {
		TextView line = new TextView(context);
		LinearLayout.LayoutParams lParams = ViewUtils.createLinearLayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.gravity = Gravity.CENTER;
		lParams.topMargin = UZCoreUtil.dipToPix(5);
		line.setLayoutParams(lParams);
		line.setTextColor(Color.WHITE);
		line.setTextSize(size);
		line.setGravity(Gravity.CENTER);
		line.setSingleLine(true);
		line.setEllipsize(TextUtils.TruncateAt.END);
		// Lines start hidden until setTexts gives them text.
		line.setVisibility(View.GONE);
		// Each line is added to the container as it is made, so the call order in the constructor
		// is the order on screen.
		this.container.addView(line);
		return line;
	}

	/**
	 * A dimmed view darkens what lies under it.
	 */
	public void setDimmed(boolean dimmed) {
		// Alpha 0x33 out of 0xff gives a light dim over the screen; when not dimmed, the
		// background is transparent.
		setBackgroundColor(dimmed ? 0x33000000 : Color.TRANSPARENT);
	}

	/**
	 * A touch-enabled view takes the touches, so nothing under it gets them.
	 */
	public void setTouchEnabled(boolean touchEnabled) {
		// A clickable view consumes taps, so views beneath it get none; when not clickable,
		// touches pass through.
		setClickable(touchEnabled);
	}

	public void showProgress() {
		this.progressBar.setVisibility(View.VISIBLE);
		// Only the spinner and the overlay are made visible; the texts keep whatever setTexts last
		// set.
		setVisibility(View.VISIBLE);
	}

	/**
	 * An empty title or message hides its line instead of showing a blank one.
	 */
	public void setTexts(String title, String message) {
		setLine(this.titleView, title);
		setLine(this.messageView, message);
	}

	private static void setLine(TextView line, String text) {
		if (!TextUtils.isEmpty(text)) {
			line.setText(text);
			line.setVisibility(View.VISIBLE);
		} else {
			line.setVisibility(View.GONE);
		}
	}
}
