/*
 * A full-screen, transparent, non-cancelable dialog whose whole content is a dimmed LoadingView
 * showing a progress indicator with a title and text. The constructor prepares the window and the
 * view, and show(title, text, modal, animation) fills in the texts and animates the view in. close
 * is the only way out, since all key events are consumed.
 */
package com.uzmap.pkg.uzcore.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.uzmap.pkg.uzcore.external.LoadingView;
import com.uzmap.pkg.uzcore.uzmodule.jsinterface.AnimationTypes;

public class LoadingDialog extends Dialog {
	private Activity activity;
	private LoadingView progressView;
	
	public LoadingDialog(Context context){
		super(context, android.R.style.Theme_DeviceDefault_NoActionBar);
		// The context must be an Activity; any other Context makes this cast throw.
		activity = (Activity) context;
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		
		configureWindow();
		progressView = new LoadingView(activity);
		progressView.setDimmed(true);
		progressView.setTouchEnabled(true);
		progressView.showProgress();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(progressView, params);
	}
	
	private void configureWindow() {
		Window window = this.getWindow();
		// No window dim and a transparent background, so only the LoadingView's own dimming
		// darkens the page.
		window.setDimAmount(0);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		int newFlags = window.getAttributes().flags;
		newFlags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
		window.addFlags(newFlags);
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	/**
	 * Shows a title and a text, zooming in for AnimationTypes.ZOOM and fading in otherwise. A
	 * dialog that is not modal lets the touches through to the page under it.
	 */
	public void show(String title, String text, boolean modal, int animation) {
		progressView.setTexts(title, text);
		if (!modal) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
		show();
		// Both animations last 200 ms; the zoom grows from half size about the view's center.
		Animation anim = animation == AnimationTypes.ZOOM
				? new ScaleAnimation(0.5f, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
				: new AlphaAnimation(0, 1);
		anim.setDuration(200);
		progressView.startAnimation(anim);
	}

	public void setMessage(String msg){
		progressView.setTexts("", msg);
	}
	
	public void close() {
		super.dismiss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}
	
	
}
