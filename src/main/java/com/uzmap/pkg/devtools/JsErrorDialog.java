/*
 * Shows JavaScript error text in a top-anchored, undimmed dialog that slides down when shown and
 * up when closed. showError builds a fresh ErrorView holding the first message, appendError adds
 * lines to it, and onCreate installs that view, so showError must come before the first show. Each
 * appended line scrolls the text to the bottom. The back key and the close button both run
 * dismissWithAnimation, and the animating flag swallows back releases while either slide runs.
 */
package com.uzmap.pkg.devtools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.external.Callback;
import com.uzmap.pkg.uzcore.external.ViewUtils;

import java.security.KeyStore;

public class JsErrorDialog extends Dialog {

	/**
	 * Replaced with a new view on every showError call.
	 */
	private ErrorView errorView;
	/**
	 * Set at the start of the show and dismiss slides and cleared in their Callback's onComplete;
	 * while it is true, back releases are swallowed.
	 */
	private boolean animating;
	private int backgroundColor = 0xfff1f1f1;
	private int pressedColor = 0xffe6e6e6;

	public JsErrorDialog(Context context) {
		super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window w = getWindow();
		w.setBackgroundDrawableResource(android.R.color.transparent);
		w.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
		if (ViewUtils.sdkInt  >= 14) {
			w.setDimAmount(0.0F);
		}
		w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Slides the error view up by its own height over 150 ms. The Callback's onComplete calls
	 * JsErrorDialog.super.dismiss, which goes straight to Dialog.dismiss, and then clears
	 * animating.
	 */
	public void dismissWithAnimation() {
		this.animating = true;
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, -1.0F);
		anim.setAnimationListener(new Callback() {

			@Override
			public void onComplete() {
				JsErrorDialog.super.dismiss();
				animating = false;
			}
		});
		anim.setDuration(150L);
		anim.setInterpolator(new DecelerateInterpolator());
		this.errorView.startAnimation(anim);
	}

	/**
	 * Must run before show and before appendError. It replaces any earlier view, in a dialog
	 * already created too, and starts fresh with this error as the first line.
	 */
	public void showError(Context context, String error) {
		this.errorView = new ErrorView(context);
		this.errorView.appendText(error);
		// peekDecorView is non-null only once the window's decor exists. In that case the new view
		// has to be installed here, because onCreate will not run again; otherwise onCreate
		// installs it on the first show.
		if (getWindow().peekDecorView() != null) {
			setContentView(this.errorView, ViewUtils.createLayoutParams(
					ViewUtils.defaultLayoutWidth, ViewUtils.defaultLayoutHeight));
		}
	}

	/**
	 * Null or empty strings are ignored; any other string becomes one new line.
	 */
	public void appendError(String error) {
		if (StringUtils.isEmpty(error))
			return;
		this.errorView.appendText(error);
	}

	/**
	 * Flat fills: pressedColor while pressed, backgroundColor otherwise. The pressed entry is
	 * registered first, because the first matching state set wins.
	 */
	protected StateListDrawable createButtonBackground() {
		GradientDrawable grad = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { backgroundColor,
						backgroundColor, backgroundColor, backgroundColor });

		GradientDrawable pressedDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { pressedColor, pressedColor, pressedColor,
						pressedColor });

		StateListDrawable d = new StateListDrawable();
		d.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		d.addState(new int[0], grad);
		return d;
	}

	/**
	 * Runs once, on the first show, and gives the error view a hardware layer before installing it
	 * as content.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.setLayerTypeSafely(this.errorView, View.LAYER_TYPE_HARDWARE);
		setContentView(this.errorView, ViewUtils.createLayoutParams(
				ViewUtils.defaultLayoutWidth, ViewUtils.defaultLayoutHeight));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.animating)
				return true;
			dismissWithAnimation();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Slides the view in from one own height above over 350 ms. No interpolator is set, so
	 * Animation's default accelerate-decelerate curve applies. Without an errorView, only the
	 * plain show happens.
	 */
	public void show() {
		super.show();
		if (this.errorView == null)
			return;

		this.animating = true;
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, -1.0F,
				Animation.RELATIVE_TO_SELF, 0.0F);
		anim.setAnimationListener(new Callback() {

			@Override
			public void onComplete() {
				animating = false;
			}
		});
		anim.setDuration(350L);
		this.errorView.startAnimation(anim);
	}

	private class ErrorView extends RelativeLayout {

		public TextView titleView;
		public TextView closeButton;
		public TextView contentText;
		public ScrollView scrollView;

		public ErrorView(Context context) {
			super(context);
			setLayoutParams(ViewUtils.createLayoutParams(
					ViewUtils.defaultLayoutWidth, ViewUtils.defaultLayoutWidth));

			buildLayout(context);
		}

		@SuppressWarnings("deprecation")
		private void buildLayout(Context context) {
			LinearLayout mainView = new LinearLayout(context);
			mainView.setOrientation(LinearLayout.VERTICAL);
			mainView.setBackgroundColor(Color.WHITE);

			RelativeLayout.LayoutParams mainParams = ViewUtils
					.createRelativeLayoutParams(ViewUtils.defaultLayoutWidth,
							ViewUtils.defaultLayoutHeight);
			mainParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

			mainView.setLayoutParams(mainParams);

			addView(mainView);

			this.titleView = new TextView(context);
			titleView.setTextSize(18);
			int px5 = UZCoreUtil.dipToPix(5);
			titleView.setPadding(px5, px5, px5, px5);
			titleView.setText("Javascript Error");
			titleView.setTextColor(Color.BLACK);
			titleView.setBackgroundColor(backgroundColor);
			titleView.setGravity(Gravity.CENTER);

			LinearLayout.LayoutParams titleParams = ViewUtils
					.createLinearLayoutParams(ViewUtils.defaultLayoutWidth,
							ViewUtils.defaultLayoutHeight);

			titleView.setLayoutParams(titleParams);

			mainView.addView(titleView);

			this.scrollView = new ScrollView(context);

			// The scroll area has a fixed height of 200 dp; longer text scrolls inside it.
			LinearLayout.LayoutParams scrollParams = ViewUtils
					.createLinearLayoutParams(ViewUtils.defaultLayoutWidth,
							UZCoreUtil.dipToPix(200));
			scrollView.setLayoutParams(scrollParams);

			this.contentText = new TextView(context);
			contentText.setTextSize(15);
			int px10 = UZCoreUtil.dipToPix(10);
			contentText.setPadding(px10, px10, px10, px10);
			contentText.setTextColor(Color.RED);

			scrollView.addView(contentText);

			mainView.addView(scrollView);

			this.closeButton = new TextView(context);
			closeButton.setTextSize(18);
			closeButton.setText("关闭");

			int px = UZCoreUtil.dipToPix(10);
			closeButton.setPadding(px, px, px, px);
			closeButton.setGravity(Gravity.CENTER);

			closeButton.setTextColor(Color.BLUE);

			LinearLayout.LayoutParams closeParams = ViewUtils
					.createLinearLayoutParams(ViewUtils.defaultLayoutWidth,
							ViewUtils.defaultLayoutHeight);
			closeButton.setLayoutParams(closeParams);

			closeButton.setBackgroundDrawable(createButtonBackground());

			mainView.addView(closeButton);

			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					JsErrorDialog.this.dismissWithAnimation();
				}
			});
			ImageView lineView = new ImageView(context);
			lineView.setBackgroundColor(Color.LTGRAY);

			LinearLayout.LayoutParams lineParams = ViewUtils
					.createLinearLayoutParams(ViewUtils.defaultLayoutWidth, 2);
			lineView.setLayoutParams(lineParams);
			mainView.addView(lineView);
		}

		/**
		 * Rebuilds the whole text as the old text, then the new one, then a newline; with "a\n"
		 * shown, appending "b" gives "a\nb\n". The scroll to the bottom is posted so it runs after
		 * the TextView has laid out the new text.
		 */
		public void appendText(String text) {
			StringBuilder sb = new StringBuilder();
			sb.append(this.contentText.getText().toString()).append(text).append("\n");
			this.contentText.setText(sb.toString());
			post(new Runnable() {
				public void run() {
					ErrorView.this.scrollView.fullScroll(View.FOCUS_DOWN);
				}
			});
		}
	}

	private static class KeyStoreHolder {
		final KeyStore keyStore;
		final String alias;

		private KeyStoreHolder(String type, KeyStore ks) {
			this.alias = type;
			this.keyStore = ks;
		}
	}
}
