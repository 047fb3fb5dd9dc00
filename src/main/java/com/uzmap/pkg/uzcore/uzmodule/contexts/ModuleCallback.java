/*
 * Parses dialog and sensor call arguments and can end a repeated callback. Only the constructor
 * given a style runs parseArguments. That method turns type into an Android input type and fills
 * buttons from the call or from style-based defaults. indexOfButton then maps a pressed label back
 * to a 1-based index.
 */
package com.uzmap.pkg.uzcore.uzmodule.contexts;

import android.text.InputType;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UiStrings;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.web.bridge.JsCallBuilder;

import org.json.JSONArray;

/**
 * A call that answers the page, once or again and again: the dialogs of alert (style 0),
 * confirm (1) and prompt (2) with their title, message, buttons, input type and default text,
 * and the repeated readings of a sensor.
 */
public class ModuleCallback extends UZModuleContext {

    public int style;
    public String title, message, defaultText;
    public String[] buttons;
    public int inputType = InputType.TYPE_CLASS_TEXT;

    /**
     * Arguments with no page to answer, such as the parameters handed to a widget.
     */
    public ModuleCallback(String json) {
        super(null, null);
        if (json != null && json.length() > 0) {
            try {
                mArgs = new org.json.JSONObject(json);
            } catch (Exception e) {
                // not an object: kept empty
            }
        }
    }

    /**
     * parseArguments is not run here, so style stays 0 and buttons stays null. That suits a sensor
     * callback but not indexOfButton.
     */
    public ModuleCallback(String param, UZWebView webView) {
        super(param, webView);
    }

    public ModuleCallback(String param, UZWebView webView, int style) {
        super(param, webView);
        // Set before parsing, since the default buttons depend on style.
        this.style = style;
        parseArguments();
    }

    @Override
    protected void parseArguments() {
        title = optString("title", null);
        message = optString("msg", null);
        defaultText = optString("text", null);
        // The input type stays plain text when type is absent or is not one of password, number,
        // email or url.
        String type = optString("type", "text");
        if ("password".equals(type)) {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else if ("number".equals(type)) {
            inputType = InputType.TYPE_CLASS_NUMBER;
        } else if ("email".equals(type)) {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if ("url".equals(type)) {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        }
        JSONArray list = optJSONArray("buttons");
        // Given buttons replace the defaults completely. An empty list counts as none, so an alert
        // falls back to one OK label and a confirm or prompt to cancel then OK.
        if (list != null && list.length() > 0) {
            buttons = new String[list.length()];
            for (int i = 0; i < list.length(); i++) {
                buttons[i] = list.optString(i);
            }
        } else if (style == 0) {
            buttons = new String[] { UiStrings.okLabel };
        } else {
            buttons = new String[] { UiStrings.cancelLabel, UiStrings.okLabel };
        }
    }

    /**
     * 1 for the first button, 0 for a text that is no button's.
     */
    public int indexOfButton(String text) {
        // For buttons [cancel, ok], the ok label gives 2. A duplicate label matches its first
        // position.
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].equals(text)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Ends a repeated answer: the page drops its callback.
     */
    public void interrupt() {
        // Nothing is sent without a callback id or a page to run the script in.
        if (mCbId > 0 && mWebView != null) {
            mWebView.evaluateScript(JsCallBuilder.buildGcCall(mCbId));
        }
    }
}
