/*
 * Sets the build order each of the module's dialogs follows on first show: theme, layout
 * inflation, the subclass's view setup, listeners, cancel behaviour, then sizing from the screen.
 * Subclasses supply the ids and hooks, and setDialogDimension applies the size that
 * onDialogMesureDimension works out.
 */
package com.dorrobex.dialogBox.dialogs.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * A dialog of the module: its layout and style by id, filled in initView, wired in setListener,
 * then sized by onDialogMesureDimension. The hooks that read the setting run after initView.
 */
public abstract class DialogBase extends Dialog {

    public DialogBase(Context context) {
        super(context);
    }

    public abstract int getResLayoutId();

    public abstract int getResStyleId();

    public abstract void initView(View contentView);

    public abstract void setListener(View contentView);

    /** Whether back and a tap outside close the dialog. */
    public abstract boolean isCancelable();

    public abstract void onDialogMesureDimension(int screenWidth, int screenHeight);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme goes on before inflation so that the inflated views take their attributes from
        // the subclass's style.
        getContext().setTheme(getResStyleId());
        View contentView = View.inflate(getContext(), getResLayoutId(), null);
        setContentView(contentView);
        initView(contentView);
        setListener(contentView);
        setCancelable(isCancelable());
        setCanceledOnTouchOutside(isCancelable());
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Passes the display's width and height in pixels, as the resources report them.
        onDialogMesureDimension(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The dialog window's width and height in pixels.
     */
    public void setDialogDimension(int width, int height) {
        // Values are applied as given, so the layout params constants WRAP_CONTENT and
        // MATCH_PARENT work as well as pixel counts.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        params.height = height;
        getWindow().setAttributes(params);
    }
}
