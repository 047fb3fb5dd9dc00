package com.uzmap.pkg.devtools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.external.LoadingView;
import com.uzmap.pkg.uzcore.external.Toaster;
import com.uzmap.pkg.uzcore.external.ViewUtils;

import java.net.URI;

public class DebugConnectDialog extends Dialog {

	/**
	 * Fill of the title bar and of unpressed buttons; pressedColor is the fill while a button is
	 * held. ConfigView reads both when it builds its views.
	 */
	private int backgroundColor = 0xfff1f1f1;
	private int pressedColor = 0xffe6e6e6;
	/**
	 * Created lazily by the first showLoading and reused afterwards; hideLoading only detaches it
	 * from its parent.
	 */
	private LoadingView loadingView;
	/**
	 * Stays null until createView; show, hideConfigView and onKeyUp check for null before using
	 * it.
	 */
	private ConfigView configView;
	private ConnectListener listener;

	public DebugConnectDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window w = getWindow();
		w.setBackgroundDrawableResource(android.R.color.transparent);
		w.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
		// setDimAmount is called only on API 14 and above, while clearing FLAG_DIM_BEHIND on the
		// next line removes the dim at every API level.
		if (ViewUtils.sdkInt >= 14) {
			w.setDimAmount(0);
		}
		w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Outside touches never close the dialog; only the back key, the cancel button or
		// hideConfigView do.
		setCanceledOnTouchOutside(false);
	}

	private void fillSavedAddress() {
		PrefsStore store = PrefsStore.getInstance(getContext());
		String address = store.getTcpAddress();
		// With nothing saved, the fields keep whatever text they already hold.
		if (InputValidator.isEmpty(address))
			return;

		URI uri = URI.create(address);
		configView.setIpText(uri.getHost());
		configView.setPortText(uri.getPort() + "");
	}

	// Must be called before the dialog is shown; onCreate uses the view built here.
	public void createView() {
		configView = new ConfigView(getContext());
		ViewUtils.setLayerTypeSafely(configView, View.LAYER_TYPE_HARDWARE);
	}

	public void setListener(ConnectListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the progress overlay on top of the form, with msg as its second text. On a repeat call
	 * the attached view is updated and brought to the front instead of being added again, since
	 * adding a view that already has a parent throws IllegalStateException.
	 */
	public void showLoading(String msg) {
		if (loadingView == null) {
			loadingView = new LoadingView(getContext());
		}
		loadingView.setTouchEnabled(true);
		loadingView.setTexts(null, msg);
		loadingView.showProgress();
		if (loadingView.getParent() != null) {
			loadingView.bringToFront();
			return;
		}
		addContentView(loadingView, ViewUtils.createLayoutParams(
				ViewUtils.defaultLayoutWidth, ViewUtils.defaultLayoutWidth));
	}

	public void connect(String ip, String port) {
		if (!InputValidator.isValidIp(ip)) {
			Toaster.showMessage("请输入正确的IP地址");
			return;
		}
		if (!InputValidator.isValidPort(port)) {
			Toaster.showMessage("请输入正确的端口号");
			return;
		}
		String url = "ws://" + ip + ":" + port;
		// With no listener set, valid input is accepted and then silently dropped.
		if (this.listener != null)
			this.listener.onConnect(url);
	}

	/**
	 * Removes the loading view, so the next showLoading adds it again.
	 */
	public void hideLoading() {
		if (loadingView != null && loadingView.getParent() != null)
			((ViewGroup) loadingView.getParent()).removeView(loadingView);
	}

	/**
	 * Only starts the slide-out; the dialog is actually dismissed in that animation's end
	 * callback.
	 */
	public void hideConfigView() {
		if (this.configView == null)
			return;
		this.configView.animateOut();
	}

	/**
	 * Runs once, on the first show; later show calls reuse the same ConfigView rather than
	 * building a new one.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(this.configView, ViewUtils.createLayoutParams(
				ViewUtils.defaultLayoutWidth, ViewUtils.defaultLayoutHeight));
	}

	/**
	 * The back key is consumed on key down so that only the key-up handler below acts on it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A back release during a slide is swallowed, so a second animation cannot start over the
	 * first. Otherwise it starts the slide-out and still passes the event to the superclass.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((this.configView != null) && (this.configView.isAnimating())) {
				return true;
			}
			hideConfigView();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * fillSavedAddress runs on every show, so a saved address overwrites whatever was typed
	 * before. The slide-in starts only after super.show has made the window visible.
	 */
	public void show() {
		super.show();
		if (this.configView == null)
			return;

		fillSavedAddress();

		this.configView.animateIn();
	}

	public interface ConnectListener {
		public void onConnect(String address);
	}

	/**
	 * Form panel: a title, a red hint, the IP and port fields and a two-button bar, stacked in a
	 * vertical LinearLayout pinned to the top. animating is true from the start of a slide until
	 * its onAnimationEnd.
	 */
	private class ConfigView extends RelativeLayout {
		public TextView titleView;
		public TextView hintView;
		public EditText ipInput;
		public EditText portInput;
		public TextView connectButton;
		public TextView cancelButton;
		public boolean animating;

		public boolean isAnimating() {
			return this.animating;
		}


		public void setIpText(String ip) {
			this.ipInput.setText(ip);
		}

		public void setPortText(String port) {
			this.portInput.setText(port);
		}

		/**
		 * Starts one full own height above its place (Y delta -1.0 relative to self) and slides
		 * down to 0 over 150 ms, decelerating.
		 */
		public void animateIn() {
			animating = true;
			TranslateAnimation anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, -1.0F,
					Animation.RELATIVE_TO_SELF, 0.0F);

			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					animating = false;
				}
			});
			anim.setDuration(150L);
			anim.setInterpolator(new DecelerateInterpolator());
			startAnimation(anim);
		}

		/**
		 * Reverse of animateIn: slides up by its own height. At the end, the listener removes the
		 * loading overlay, hides the keyboard tied to this view and dismisses the dialog, and only
		 * then clears animating. Back presses therefore stay blocked until the dismissal has
		 * happened.
		 */
		public void animateOut() {
			this.animating = true;
			TranslateAnimation anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, -1.0F);

			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					DebugConnectDialog.this.hideLoading();

					UZCoreUtil.hideSoftKeyboard(getContext(),
							DebugConnectDialog.this.configView);

					DebugConnectDialog.this.dismiss();
					animating = false;
				}
			});
			anim.setDuration(150L);
			anim.setInterpolator(new DecelerateInterpolator());
			startAnimation(anim);
		}

		public ConfigView(Context context) {
			super(context);
			buildLayout(context);
		}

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
			titleView.setText("WiFi真机同步配置");
			titleView.setTextColor(Color.BLACK);
			titleView.setBackgroundColor(DebugConnectDialog.this.backgroundColor);
			titleView.setGravity(Gravity.CENTER);

			LinearLayout.LayoutParams titleParams = ViewUtils
					.createLinearLayoutParams(ViewUtils.defaultLayoutWidth,
							ViewUtils.defaultLayoutHeight);

			titleView.setLayoutParams(titleParams);

			mainView.addView(this.titleView);

			this.hintView = new TextView(context);
			hintView.setTextSize(15);
			hintView.setText("请在此配置从Studio中获取的IP地址和端口"
					+ "\n" + "配置成功后，可在Studio中通过WiFi进行真机同步和真机实时预览");
			int px10 = UZCoreUtil.dipToPix(10);
			hintView.setPadding(px10, px10, px10, px10);
			hintView.setTextColor(Color.RED);
			mainView.addView(this.hintView);

			ipInput = new EditText(context);
			ipInput.setTextSize(18);
			ipInput.setHint("请输入开发工具中展示的IP地址");

			int px3 = UZCoreUtil.dipToPix(3);
			ipInput.setPadding(px3, px3, px3, px3);
			ipInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

			ipInput.setTextColor(Color.BLUE);

			LinearLayout.LayoutParams ipParams = ViewUtils
					.createLinearLayoutParams(ViewUtils.defaultLayoutWidth,
							ViewUtils.defaultLayoutHeight);

			ipParams.leftMargin = px10;
			ipParams.rightMargin = px10;
			ipInput.setLayoutParams(ipParams);

			mainView.addView(ipInput);

			portInput = new EditText(context);
			// The number class limits the port field to digits. The IP field gets no input type,
			// so dots can still be typed there.
			portInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			portInput.setTextSize(18);
			portInput.setHint("请输入开发工具中展示的端口");

			px3 = UZCoreUtil.dipToPix(3);
			portInput.setPadding(px3, px3, px3, px3);
			portInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

			portInput.setTextColor(Color.BLUE);

			LinearLayout.LayoutParams portParams = ViewUtils
					.createLinearLayoutParams(ViewUtils.defaultLayoutWidth,
							ViewUtils.defaultLayoutHeight);

			portParams.leftMargin = px10;
			portParams.rightMargin = px10;

			portInput.setLayoutParams(portParams);

			mainView.addView(portInput);

			LinearLayout buttonBar = new LinearLayout(context);
			buttonBar.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams buttonBarParams = ViewUtils
					.createLinearLayoutParams(ViewUtils.defaultLayoutWidth,
							ViewUtils.defaultLayoutHeight);

			buttonBarParams.bottomMargin = 10;
			buttonBar.setLayoutParams(buttonBarParams);

			mainView.addView(buttonBar);

			cancelButton = new TextView(context);
			cancelButton.setTextSize(18);
			cancelButton.setText("取消");

			px10 = UZCoreUtil.dipToPix(10);
			cancelButton.setPadding(px10, px10, px10, px10);
			cancelButton.setGravity(Gravity.CENTER);

			cancelButton.setTextColor(Color.BLUE);

			px5 = UZCoreUtil.dipToPix(5);

			LinearLayout.LayoutParams cancelParams = ViewUtils
					.createLinearLayoutParams(0, ViewUtils.defaultLayoutHeight);

			// Both buttons use width 0 with weight 1, so they split the bar's width equally.
			cancelParams.weight = 1;

			cancelParams.setMargins(px5, px5, px5, px5);

			cancelButton.setLayoutParams(cancelParams);

			cancelButton.setBackgroundDrawable(createButtonBackground());


			buttonBar.addView(cancelButton);

			cancelButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					animateOut();
				}
			});
			connectButton = new TextView(context);
			connectButton.setTextSize(18);
			connectButton.setText("连接");

			px10 = UZCoreUtil.dipToPix(10);
			connectButton.setPadding(px10, px10, px10, px10);
			connectButton.setGravity(Gravity.CENTER);

			connectButton.setTextColor(Color.BLUE);

			LinearLayout.LayoutParams connectParams = ViewUtils
					.createLinearLayoutParams(0, ViewUtils.defaultLayoutHeight);

			connectParams.weight = 1;

			px5 = UZCoreUtil.dipToPix(5);
			connectParams.setMargins(px5, px5, px5, px5);

			connectButton.setLayoutParams(connectParams);

			connectButton.setBackgroundDrawable(createButtonBackground());

			buttonBar.addView(connectButton);

			// Passes the raw field text to connect, which does all validation.
			connectButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DebugConnectDialog.this.connect(
							DebugConnectDialog.ConfigView.this.ipInput
									.getText().toString(),
							DebugConnectDialog.ConfigView.this.portInput
									.getText().toString());
				}
			});
		}

		/**
		 * Each GradientDrawable has the same colour in all four stops, so each is a flat fill. The
		 * pressed entry is added first because a StateListDrawable uses the first matching state
		 * set, and the empty set matches every state.
		 */
		private StateListDrawable createButtonBackground() {
			GradientDrawable grad = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							backgroundColor, backgroundColor, backgroundColor, backgroundColor });

			GradientDrawable pressedDrawable = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							pressedColor, pressedColor, pressedColor,
							pressedColor });

			StateListDrawable d = new StateListDrawable();
			d.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
			d.addState(new int[0], grad);
			return d;
		}
	}

}
