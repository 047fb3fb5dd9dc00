/*
 * Serves a fixed PDF body from a local HttpServer and checks the root page's download listener
 * against it. A good link shows DownloadDialog, saves the bytes under the external download
 * directory, starts a view intent for them and closes the dialog; a missing path ends in a failure
 * toast. await polls while idling the main looper, so the background download's results reach the
 * UI.
 */
package com.uzmap.pkg.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.uzmap.pkg.AppHarness;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.RecordingWebView;
import com.uzmap.pkg.uzcore.UiStrings;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 16: a page link to a file is downloaded with the progress dialog, saved and opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class DownloadDialogTest {

    private final byte[] pdf = "%PDF-1.4 report".getBytes();
    private HttpServer server;
    private String base;
    private EntranceActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path is served; any other path, such as the missing one below, gets the
        // server's 404.
        server.createContext("/files/report.pdf", ex -> {
            ex.getResponseHeaders().add("Content-Type", "application/pdf");
            ex.sendResponseHeaders(200, pdf.length);
            ex.getResponseBody().write(pdf);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = AppHarness.start().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void clickLink(String url) {
        WebView page = AppHarness.page(activity, "root");
        // Only the URL is meaningful: content disposition and MIME type are empty and the length
        // is 0, so the name report.pdf and type application/pdf checked below must come from the
        // URL or the response.
        shadowOf(page).getDownloadListener().onDownloadStart(url, "ua", "", "", 0);
    }

    /**
     * Never asserts, unlike PushTest's waitFor; callers check afterwards. Gives up after about
     * five seconds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            AppHarness.idle();
        }
    }

    @Test
    public void linkDownloadsWithProgressThenOpensViewer() throws Exception {
        clickLink(base + "/files/report.pdf");
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent[] view = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the array keeps the one the
        // lambda found.
        await(() -> (view[0] = shadowOf(activity).getNextStartedActivity()) != null);
        File saved = new File(UZUtility.getExternaDownloadDir(), "report.pdf");
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        // Reading through the content resolver shows the view intent's data points at the saved
        // bytes.
        assertArrayEquals(pdf, activity.getContentResolver().openInputStream(view[0].getData()).readAllBytes());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failingUrlShowsFailureText() throws Exception {
        clickLink(base + "/missing.pdf");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // One more idle so a toast posted after the dialog closed is shown.
        AppHarness.idle();
        assertEquals(UiStrings.downloadFailedText, ShadowToast.getTextOfLatestToast());
    }
}
