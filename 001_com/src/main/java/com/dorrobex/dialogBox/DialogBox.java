package com.dorrobex.dialogBox;

import com.dorrobex.dialogBox.dialogs.InputBox;
import com.dorrobex.dialogBox.dialogs.ReceiptDialog;
import com.dorrobex.dialogBox.settings.InputDialogSetting;
import com.dorrobex.dialogBox.settings.ReceiptDialogSetting;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * The dialog-box module: each method shows its dialog, built from the call's options; the
 * dialog answers the call on each button press.
 */
public class DialogBox extends UZModule {

    public DialogBox(UZWebView webView) {
        super(webView);
    }

    @UzJavascriptMethod
    public void jsmethod_input(final UZModuleContext moduleContext) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new InputBox(context(), new InputDialogSetting(moduleContext)).show();
            }
        });
    }

    @UzJavascriptMethod
    public void jsmethod_receipt(final UZModuleContext moduleContext) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ReceiptDialog(context(), new ReceiptDialogSetting(moduleContext)).show();
            }
        });
    }
}
