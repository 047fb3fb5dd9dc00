/*
 * Tests the update check at start and the mam module against UpdateServer, which each test fills
 * with a release, widget packages or a closed notice before the app starts. startPointed starts
 * the app once so the runtime's startup config exists, sets updateHost to the server's URL, then
 * restarts so the next start reads it. await idles the app up to 500 times with 10 ms sleeps,
 * giving UI and network results time to arrive. awaitDialog waits for a showing AlertDialog with a
 * given title.
 */
package com.uzmap.pkg.uzkit.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.uzmap.pkg.AppHarness;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.RecordingWebView;
import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzcore.cache.CacheStore;
import com.uzmap.pkg.uzcore.uzmodule.jsinterface.ApiModule;
import com.uzmap.pkg.uzcore.web.bridge.BridgeScript;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.UpdateServer;

/**
 * Jobs 19 (app update at start) and 20 (module mam), against the update server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AppUpdateTest {

    private UpdateServer server;
    /**
     * Replaced on every restart, so tests always reach the current activity through this field.
     */
    private ActivityController<EntranceActivity> app;

    @Before
    public void setUp() throws Exception {
        server = UpdateServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the app, points it at the stand-in, and starts it again from the launcher. */
    private EntranceActivity startPointed() {
        app = AppHarness.start();
        AppRuntime.getInstance().getStartupConfig().preferences.put("updateHost", server.url());
        return restart();
    }

    private EntranceActivity restart() {
        // Tears the old activity down fully before a new one starts.
        app.pause().stop().destroy();
        app = AppHarness.start();
        return app.get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // 500 passes of idle plus 10 ms, about five seconds, before failing.
        for (int i = 0; i < 500; i++) {
            AppHarness.idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private static AlertDialog awaitDialog(String title) throws InterruptedException {
        await(() -> {
            Dialog d = AppHarness.dialog();
            // The shadow's title is a CharSequence, so it is turned into a String before
            // comparing.
            return d instanceof AlertDialog && d.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
        });
        return (AlertDialog) AppHarness.dialog();
    }

    /**
     * Builds an in-memory zip with a single index.html entry holding the given page, served as a
     * widget package.
     */
    private static byte[] widget(String page) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(page.getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    private String rootUrl() throws InterruptedException {
        // Waits until the root page exists, then reports the URL it last loaded.
        await(() -> AppHarness.page(app.get(), "root") != null);
        return shadowOf((WebView) AppHarness.page(app.get(), "root")).getLastLoadedUrl();
    }

    private ApiModule bridge() {
        return (ApiModule) shadowOf((WebView) AppHarness.page(app.get(), "root"))
                .getJavascriptInterface(BridgeScript.bridgeName);
    }

    private static String updatedPage() {
        return "file://" + CacheStore.getInstance().getUpdatePath("A0000000000001") + "index.html";
    }

    @Test
    public void updateAtStartDownloadsWithProgressAndInstalls() throws Exception {
        // 50000 bytes served as the app file, later compared byte for byte with the saved app.apk.
        byte[] apk = new byte[50000];
        server.release("2.0.0", "fixes", false, "2025-03-01", apk);
        EntranceActivity activity = startPointed();
        AlertDialog dialog = awaitDialog(UpdateStrings.updateTitle);
        // The message names version 2.0.0, and the negative button shows the cancel text.
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("2.0.0"));
        assertEquals(UpdateStrings.cancelText, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        AppHarness.press(UpdateStrings.confirmText);
        // Confirming downloads the file and then starts a VIEW intent with the package-archive
        // type.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(UZUtility.getExternaDownloadDir(), "app.apk").toPath()));
        boolean progressDone = false;
        // Any ProgressDialog shown at 100 counts, since it may already be dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            progressDone |= d instanceof ProgressDialog && ((ProgressDialog) d).getProgress() == 100;
        }
        assertTrue(progressDone);
    }

    @Test
    public void forcedUpdateOffersNoCancel() throws Exception {
        server.release("1.2", "", true, "2025-03-01", new byte[10]);
        startPointed();
        AlertDialog dialog = awaitDialog(UpdateStrings.forceUpdateTitle);
        // When forced, the negative button is not visible, so the update cannot be skipped.
        assertNotEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void closedAppShowsClosedDialogAndFinishes() throws Exception {
        server.close("no longer in use");
        EntranceActivity activity = startPointed();
        // The closed notice's text becomes the dialog message, and exit finishes the activity.
        assertEquals("no longer in use", String.valueOf(shadowOf(awaitDialog(UpdateStrings.finishTitle)).getMessage()));
        AppHarness.press(UpdateStrings.exitText);
        assertTrue(activity.isFinishing());
    }

    /** Widget packages at start, forced: asked, fetched with progress, then a required reboot. */
    @Test
    public void forcedWidgetPackagesAtStartRequireReboot() throws Exception {
        // A permission dialog comes first. After confirm, the package is fetched, and a reboot
        // dialog with the required message follows.
        server.release("1.0.0", "", true, "2025-03-01", new byte[1]).addPackage(1, false, widget("<p>new</p>"));
        EntranceActivity activity = startPointed();
        awaitDialog(UpdateStrings.permissionTitle);
        AppHarness.press(UpdateStrings.confirmText);
        AlertDialog reboot = awaitDialog(UpdateStrings.rebootTitle);
        assertEquals(UpdateStrings.rebootRequiredMessage, String.valueOf(shadowOf(reboot).getMessage()));
        AppHarness.press(UpdateStrings.exitText);
        assertTrue(activity.isFinishing());
        // Exit also starts EntranceActivity. Building from that intent replays the restart, after
        // which the root page loads the updated widget.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), next.getComponent().getClassName());
        app.pause().stop().destroy();
        app = Robolectric.buildActivity(EntranceActivity.class, next).setup();
        assertEquals(updatedPage(), rootUrl());
    }

    @Test
    public void mamChecksListsFetchesAndSendsEvents() throws Exception {
        server.release("2.0.0", "fixes", false, "2025-03-01", new byte[1]).addPackage(1, true, widget("<p>new</p>"));
        startPointed();
        ApiModule bridge = bridge();
        List<String> scripts = AppHarness.scripts(AppHarness.page(app.get(), "root"));
        // Each mam call answers through its cbId. The wait matches the callback prefix in the
        // recorded scripts, then the payload is checked.
        bridge.E("mam", "checkUpdate", "{\"cbId\":1}");
        await(() -> String.join("\n", scripts).contains("$cb.on('1'"));
        assertTrue(String.join("\n", scripts).contains("2.0.0"));
        bridge.E("mam", "checkSmartUpdate", "{\"cbId\":2}");
        await(() -> String.join("\n", scripts).contains("$cb.on('2'"));
        // Quotes show escaped because the payload sits inside JSON.parse in the script text.
        assertTrue(String.join("\n", scripts).contains("incNo\\\":1"));
        bridge.E("mam", "startSmartUpdate", "{\"cbId\":3}");
        // Waits for a callback payload carrying state 3 after startSmartUpdate.
        await(() -> String.join("\n", scripts).contains("state\\\":3"));
        bridge.E("mam", "addEvent", "{\"arg\":{\"name\":\"opened\"},\"cbId\":4}");
        // The server keeps the events it receives, so the test can read back the name sent.
        await(() -> !server.events().isEmpty());
        assertEquals("opened", server.events().get(0).get("name"));
        // After the fetched package is applied, a plain restart loads the updated page.
        restart();
        assertEquals(updatedPage(), rootUrl());
    }

    @Test
    public void mamCheckFailureIsReportedAndTheNextCheckRuns() throws Exception {
        startPointed();
        // With the server stopped the check fails. The failure must reach callback 1, and a second
        // check must still answer.
        server.stop();
        ApiModule bridge = bridge();
        List<String> scripts = AppHarness.scripts(AppHarness.page(app.get(), "root"));
        bridge.E("mam", "checkUpdate", "{\"cbId\":1}");
        await(() -> String.join("\n", scripts).contains("$cb.on('1'"));
        assertTrue(String.join("\n", scripts).contains("code\\\":\\\"fail"));
        bridge.E("mam", "checkUpdate", "{\"cbId\":2}");
        await(() -> String.join("\n", scripts).contains("$cb.on('2'"));
    }
}
