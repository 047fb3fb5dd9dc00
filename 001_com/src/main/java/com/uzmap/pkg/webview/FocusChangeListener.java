package com.uzmap.pkg.webview;

import android.view.View;

class FocusChangeListener implements View.OnFocusChangeListener {
	
	final ClientCertLoader owner;
	
	FocusChangeListener(ClientCertLoader owner) {
		this.owner = owner;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Forwards every focus change, both gained and lost, to the owner.
		owner.onViewFocusChange(v, hasFocus);
		
	}

}
