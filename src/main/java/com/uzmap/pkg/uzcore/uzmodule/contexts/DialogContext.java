package com.uzmap.pkg.uzcore.uzmodule.contexts;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UiStrings;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.jsinterface.AnimationTypes;

public class DialogContext extends UZModuleContext {

	public DialogContext(String param, UZWebView webView) {
		super(param, webView);
		parseArguments();
	}


    public int style;
    public String title, text;
    public boolean modal;
    public int animation;
    
    @Override
    protected void parseArguments() {
        // With no arguments, the loading texts, a modal dialog and the fade animation are used,
        // and style stays 0.
        if (empty()) {
            this.title = UiStrings.loadingText;
            this.text = UiStrings.waitingText + UiStrings.ellipsis;
            this.modal = true;
            this.animation = AnimationTypes.FADE;
            return;
        }
        
        this.style = optInt("style");
        // Only a missing or null title falls back. An empty string is kept.
        if (!this.isNull("title")) {
            this.title = optString("title");
        } else {
            this.title = UiStrings.loadingText;
        }
        if (!this.isNull("text")) {
            this.text = optString("text");
        } else {
        	this.text = UiStrings.waitingText + UiStrings.ellipsis;
        }
        this.modal = optBoolean("modal", true);
        // An unknown or missing animationType maps to fade, matching the no-argument default.
        this.animation = AnimationTypes.fromName(this.optString("animationType"), AnimationTypes.FADE);
    }
}
