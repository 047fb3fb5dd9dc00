/*
 * Drives the in-app browser end to end under Robolectric. open makes the root page call the
 * browser module's open method through the bridge, builds the browser activity from the intent
 * that call started, and keeps the browser view and the platform web view inside it. The tests
 * then play both the page and the user on that web view's shadow: loading, titles, link clicks,
 * file chooser requests and back presses. chooseFile and answerChooser read the browser field, so
 * open must run first in every test; both file request paths end with the system chooser answering
 * one fixed content URI.
 */
package com.uzmap.pkg.uzmodules.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebView;
import android.widget.TextView;

import com.uzmap.pkg.AppHarness;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.RecordingWebView;
import com.uzmap.pkg.uzcore.uzmodule.jsinterface.ApiModule;
import com.uzmap.pkg.uzcore.web.bridge.BridgeScript;
import com.uzmap.pkg.uzmodules.browser.webview.BrowserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/**
 * Job 26: a page's module call opens the in-app browser screen on X5.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class BrowserTest {

    /**
     * These three are set by open and stay null until it runs.
     */
    private BrowserActivity browser;
    private BrowserView view;
    private WebView web;

    /**
     * The cbId of 1 only completes the call JSON; no test reads that callback. The red titleBar bg
     * is what the first test later reads back as 0xffff0000. getNextStartedActivity removes the
     * intent from the shadow's queue, so the browser must be the first activity started after the
     * harness start.
     */
    private void open(String url) {
        EntranceActivity activity = AppHarness.start().get();
        ApiModule bridge = (ApiModule) shadowOf((WebView) AppHarness.page(activity, "root"))
                .getJavascriptInterface(BridgeScript.bridgeName);
        bridge.E("browser", "open", "{\"arg\":{\"url\":\"" + url
                + "\",\"titleBar\":{\"bg\":\"#ff0000\"}},\"cbId\":1}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // The browser view must be the first child of the content frame, or every test here fails
        // on this cast.
        view = (BrowserView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        // X5 without its core runs on the platform web view inside it.
        web = (WebView) ((com.tencent.smtt.sdk.WebView) view.getView()).getView();
    }

    /**
     * Plays the newer file chooser request with one accept type and returns what the page's
     * callback got; the one-element array lets the lambda hand its result out. onShowFileChooser
     * must have started the chooser for result before returning, because answerChooser reads it
     * right after.
     */
    private Uri[] chooseFile(String accept) {
        Uri[][] answer = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> answer[0] = uris, new FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] { accept }; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        answerChooser();
        return answer[0];
    }

    /**
     * Fails unless the browser started a system chooser for result; it always answers with the
     * same content URI, which both tests compare against.
     */
    private void answerChooser() {
        ShadowActivity shadow = shadowOf(browser);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
    }

    @Test
    public void moduleOpensBrowserThatFollowsThePageAndGoesBack() {
        open("https://example.com/a");
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://example.com/a", shadow.getLastLoadedUrl());
        // a local page's script reads no other local file
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
        // The shadow records no history on its own, so each visited page is pushed by hand; the
        // back presses at the end depend on these two entries.
        shadow.pushEntryToHistory("https://example.com/a");
        ViewGroup titleBar = (ViewGroup) view.getChildAt(0);
        // The title bar is the browser view's first child, and its title text is the title bar's
        // second child.
        assertEquals(0xffff0000, ((ColorDrawable) titleBar.getBackground()).getColor());

        shadow.getWebChromeClient().onReceivedTitle(web, "Page A");
        assertEquals("Page A", ((TextView) titleBar.getChildAt(1)).getText().toString());

        // A link is left to the web view: the app loads nothing itself.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/b"));
        // The last loaded URL is unchanged, which shows the client did not load the link itself.
        assertEquals("https://example.com/a", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory("https://example.com/b");

        assertArrayEquals(new Uri[] { Uri.parse("content://files/1") }, chooseFile("image/*"));

        // With entries a and b, the first press goes back to a and keeps the screen open; the
        // second, with no earlier entry, finishes the activity.
        browser.onBackPressed();
        assertEquals("https://example.com/a", web.getUrl());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void cameraThatCannotStartFallsBackToTheFileChooser() {
        open("https://example.com/a");
        // checkActivities makes starting an unresolvable intent throw, so the camera request
        // cannot start and only the chooser registered below resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "Chooser";
        shadowOf(browser.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        Uri[] answer = new Uri[1];
        // The request of Android 4.1 to 4.4, which names the capture source.
        ValueCallback<Uri> upload = uri -> answer[0] = uri;
        shadowOf(web).getWebChromeClient().openFileChooser(upload, "image/*", "camera");
        answerChooser();
        assertEquals(Uri.parse("content://files/1"), answer[0]);
        // a link to an app that is not installed, with no market app either, stays in the browser
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "intent://x#Intent;scheme=shop;package=com.example.absent;end"));
    }
}
