/*
 * Decides whether a long click reaches default handling. Returning true consumes it, which happens
 * when the owner's isWithinInterval(1000) holds or long clicks are not allowed.
 */
package com.uzmap.pkg.webview;

import android.view.View;

import com.uzmap.pkg.uzcore.UZWebView;

public class LongClickListener implements View.OnLongClickListener {
	
	final UZWebView owner;
	
	public LongClickListener(UZWebView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onLongClick(View v) {
		if (owner.isWithinInterval(1000)) {
			return true;
		} else if (owner.isLongClickAllowed()) {
			return false;
		} else {
			return true;
		}
	}

}
