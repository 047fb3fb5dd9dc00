/*
 * Runs one BrowserView full screen and routes the activity's lifecycle and results into it. The
 * view is built with an inner Host as its callback and takes its options from the launching
 * Intent. Back presses go to the view first, and activity results reach the view through
 * onActivityResult, not through the ResultCallback it passed.
 */
package com.uzmap.pkg.uzmodules.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.uzmap.pkg.uzmodules.browser.webview.BrowserCallback;
import com.uzmap.pkg.uzmodules.browser.webview.BrowserView;
import com.uzmap.pkg.uzmodules.browser.webview.ResultCallback;

/**
 * The screen of the in-app browser: a BrowserView set up from the Intent's extras
 * (BrowserUtils.applyTitleBarExtras). Back goes back in the page's history, then closes.
 */
public class BrowserActivity extends Activity {

    private BrowserView browserView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity's own setProgress is final, so the host is a separate object.
        browserView = new BrowserView(this, new Host());
        setContentView(browserView);
        // The options are read once, at creation; nothing here applies the extras of a later
        // Intent.
        browserView.applyOptions(getIntent().getExtras());
    }

    @Override
    public void onBackPressed() {
        browserView.handleBackPress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, goes to the view, which decides whose request
        // it was.
        browserView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        browserView.destroy();
        super.onDestroy();
    }

    private class Host implements BrowserCallback {

        @Override
        public Activity getActivity() {
            return BrowserActivity.this;
        }

        @Override
        public View getView() {
            return browserView.getView();
        }

        /**
         * Progress, title, page and error events are ignored by this screen.
         */
        @Override
        public void setProgress(int value) {
        }

        @Override
        public void onTitleChanged(String title) {
        }

        @Override
        public void onPageStarted(String url) {
        }

        @Override
        public void onPageFinished(String url) {
        }

        @Override
        public void onReceivedError(String errorURL) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(String url) {
            // False, so every url the page navigates to loads in the web view itself.
            return false;
        }

        /**
         * The page has no history left to go back in: the screen closes.
         */
        @Override
        public boolean handleBackPress() {
            finish();
            return true;
        }

        @Override
        public void startActivityForResult(ResultCallback callback, Intent intent, int requestCode) {
            // The callback is dropped here; the result comes back through onActivityResult, which
            // hands it to browserView.
            BrowserActivity.this.startActivityForResult(intent, requestCode);
        }
    }
}
