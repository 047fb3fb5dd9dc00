/*
 * Takes the page's input and receipt calls, builds each dialog from its call's options, and keeps
 * the last dialog per method so that a close call naming it can dismiss it. Every read and write
 * of the map runs inside a runOnUiThread task, so only the UI thread touches it.
 */
package com.dorrobex.dialogBox;

import android.app.Dialog;

import com.dorrobex.dialogBox.dialogs.InputBox;
import com.dorrobex.dialogBox.dialogs.ReceiptDialog;
import com.dorrobex.dialogBox.settings.InputDialogSetting;
import com.dorrobex.dialogBox.settings.ReceiptDialogSetting;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The dialog-box module: each method shows its dialog, built from the call's options; the
 * dialog answers the call on each button press, and stays until the page's close call.
 */
public class DialogBox extends UZModule {

    /** The dialog shown last by each method, by its dialogName. */
    private final Map<String, Dialog> shown = new HashMap<String, Dialog>();

    public DialogBox(UZWebView webView) {
        super(webView);
    }

    @UzJavascriptMethod
    public void jsmethod_input(final UZModuleContext moduleContext) {
        // Dialogs are views, so the setting is read and the dialog is built and shown on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show("input", new InputBox(context(), new InputDialogSetting(moduleContext)));
            }
        });
    }

    @UzJavascriptMethod
    public void jsmethod_receipt(final UZModuleContext moduleContext) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show("receipt", new ReceiptDialog(context(), new ReceiptDialogSetting(moduleContext)));
            }
        });
    }

    /** Closes the dialog that dialogName ("input" or "receipt") shows. */
    @UzJavascriptMethod
    public void jsmethod_close(final UZModuleContext moduleContext) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The entry is removed, so a second close with the same name does nothing, as does
                // any name not in the map.
                Dialog dialog = shown.remove(moduleContext.optString("dialogName"));
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void show(String dialogName, Dialog dialog) {
        // A new dialog under a name already present replaces the old entry without dismissing it,
        // so a later close reaches only the newest one.
        shown.put(dialogName, dialog);
        dialog.show();
    }
}
