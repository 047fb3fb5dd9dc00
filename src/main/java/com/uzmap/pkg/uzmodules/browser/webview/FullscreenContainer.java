/*
 * A black, focusable frame that takes the full-screen view. Once attached it grabs focus so that
 * it sees the back key and can report it to its hide listener; release clears both the child and
 * the listener.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Holds a page's full-screen view (a video) over the activity's content. The back key leaves
 * full screen through the hide listener.
 */
class FullscreenContainer extends FrameLayout {

    interface OnHideListener {
        void onHide();
    }

    private OnHideListener onHideListener;

    FullscreenContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setFocusable(true);
        // Focusable in touch mode too, or requestFocus fails once the user has touched the screen.
        setFocusableInTouchMode(true);
    }

    void setOnHideListener(OnHideListener listener) {
        this.onHideListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && onHideListener != null) {
                onHideListener.onHide();
            }
            // Back is consumed on both down and up, so it never reaches the activity while in full
            // screen; hide fires once per press, on up.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Lets go of the full-screen view; no more hide events after this.
     */
    void release() {
        removeAllViews();
        onHideListener = null;
    }
}
