/*
 * Forwards each focus change of the view it is attached to, with that view and its new state, to
 * the owning UZWebView.
 */
package com.uzmap.pkg.webview;

import android.view.View;

import com.uzmap.pkg.uzcore.UZWebView;

public class FocusChangeListener implements View.OnFocusChangeListener {
	
	final UZWebView owner;
	
	public FocusChangeListener(UZWebView owner) {
		this.owner = owner;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		owner.onViewFocusChange(v, hasFocus);
		
	}

}
