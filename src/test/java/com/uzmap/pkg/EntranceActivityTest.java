/*
 * Launches the app through AppHarness under Robolectric, with RecordingWebView as the web view
 * shadow, and checks what the launch shows. A normal start must open the root page on the widget's
 * start file, with the bridge object and the local-storage object attached and the bridge script
 * as the first script sent to it. Two things switch the launch to something else: the loader flag
 * in the package meta-data gives a generated data page, and a config.xml that fails to parse gives
 * a plain text view.
 */
package com.uzmap.pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.webkit.WebView;

import com.uzmap.pkg.uzcore.FrameWebView;
import com.uzmap.pkg.uzcore.UiStrings;
import com.uzmap.pkg.uzcore.web.bridge.BridgeScript;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 1: the launcher brings up the runtime and shows the widget's start page with the bridge,
 * or says why it cannot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class EntranceActivityTest {

    @Test
    public void startShowsStartPageWithBridge() {
        // AppHarness.start() returns the activity controller, and get() gives the launched
        // activity.
        EntranceActivity activity = AppHarness.start().get();
        FrameWebView page = AppHarness.page(activity, "root");
        assertEquals("file:///android_asset/widget/index.html", page.getCurrentUrl());
        // assertSame, because the registered bridge object must be this page's own ApiModule, not
        // just an equal one.
        assertSame(page.getApiModule(), shadowOf((WebView) page).getJavascriptInterface(BridgeScript.bridgeName));
        assertNotNull(shadowOf((WebView) page).getJavascriptInterface(FrameWebView.LOCAL_STORAGE));
        // the page got the bridge's script when it loaded
        assertEquals(BridgeScript.getInstance().buildScript(), AppHarness.scripts(page).get(0));
    }

    /**
     * Puts "uz_loader" = true into the application meta-data that Robolectric's package manager
     * holds for the named package. Tests call it before AppHarness.start() so that the launch
     * reads it.
     */
    private static void loader() {
        android.os.Bundle meta = new android.os.Bundle();
        meta.putBoolean("uz_loader", true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.android.yipin").applicationInfo.metaData = meta;
    }

    @Test
    public void loaderWithoutProjectShowsNotFoundPage() {
        loader();
        EntranceActivity activity = AppHarness.start().get();
        FrameWebView page = AppHarness.page(activity, "root");
        String url = page.getCurrentUrl();
        // The URL doubles as the assertion message, so a failure shows what was loaded.
        // Afterwards, substring(5) drops the five characters of "data:", and what is left must
        // equal the data handed to loadDataWithBaseURL.
        assertTrue(url, url.startsWith("data:") && url.contains("A0000000000001"));
        // shown as the page's HTML, whole
        assertEquals(url.substring(5), shadowOf((WebView) page).getLastLoadDataWithBaseURL().data);
    }

    /**
     * The app with its assets, but a widget config.xml that does not parse over them.
     */
    public static class BrokenConfigApp extends android.app.Application {
        /**
         * Built on the first getAssets() call and reused after that, so every caller sees the same
         * merged assets.
         */
        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            if (assets == null) {
                try {
                    File zip = File.createTempFile("broken", ".zip");
                    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
                    out.putNextEntry(new ZipEntry("assets/widget/config.xml"));
                    // The content tag has no closing bracket, so this XML cannot parse.
                    out.write("<widget id=\"A1\"><content src=\"index.html\"</widget>".getBytes("UTF-8"));
                    out.close();
                    // Both the constructor and addAssetPath are reached by reflection. The app's
                    // packaged resources are added first and the zip second, over them.
                    assets = AssetManager.class.getDeclaredConstructor().newInstance();
                    Method add = AssetManager.class.getMethod("addAssetPath", String.class);
                    add.invoke(assets, new File("target/app.ap_").getAbsolutePath());
                    add.invoke(assets, zip.getAbsolutePath());
                } catch (Exception e) {
                    // Any failure while building the assets fails the test at once, instead of
                    // leaving assets null.
                    throw new AssertionError(e);
                }
            }
            return assets;
        }
    }

    /**
     * The signature check answers "not verified" here, so a broken config shows that text.
     */
    @Test
    @Config(application = BrokenConfigApp.class)
    public void brokenConfigShowsWhy() {
        EntranceActivity activity = AppHarness.start().get();
        // No page manager exists when the config cannot be read, so only the text view is on
        // screen.
        assertNull(activity.getPageManager());
        assertEquals(UiStrings.signatureTamperedText, AppHarness.text(activity.findViewById(android.R.id.content)));
    }

    @Test
    @Config(application = BrokenConfigApp.class)
    public void brokenConfigInLoaderShowsWhy() {
        // Same broken config, but with the loader flag set: the loader path must end on the same
        // text.
        loader();
        EntranceActivity activity = AppHarness.start().get();
        assertEquals(UiStrings.signatureTamperedText, AppHarness.text(activity.findViewById(android.R.id.content)));
    }
}
