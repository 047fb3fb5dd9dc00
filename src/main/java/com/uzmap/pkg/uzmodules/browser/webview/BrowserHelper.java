/*
 * Configures the WebView and serves its file-upload and URL-override requests. openFileChooser
 * stores the page's upload callback and picks a media source from the capture argument or a
 * capture= part of the accept type. It then builds a camera, camcorder, recorder or content
 * intent, or a chooser that wraps several, and starts it through the host. The result comes back
 * through onFileResult, which answers the stored callback. cameraImageUri and capturePending carry
 * state between those two calls, and setCallback must run before any start so the host receives a
 * callback. shouldOverrideUrl and launchExternalUrl decide whether a URL leaves the WebView for
 * another app.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Browser;
import android.provider.MediaStore;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

class BrowserHelper {

    /**
     * Case-insensitive. Group 1 matches an http, https or file scheme with //, an inline, data,
     * about or javascript scheme, or anything with a colon before an @, and group 2 is the rest.
     * For example, 'data:text/plain,hi' gives group 1 'data:' and group 2 'text/plain,hi'.
     */
    static final Pattern DATA_URL_PATTERN = Pattern
            .compile("(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");
    /**
     * Read once at class load, and compared later with API levels 11, 15 and 16.
     */
    static int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * The file URI the camera intent was told to write to. onFileResult falls back to it when a
     * successful result carries no intent.
     */
    protected Uri cameraImageUri;
    protected ValueCallback<Uri> filePathCallback;
    /**
     * Set when launchChooser falls back to the generic chooser, so a cancelled result answers null
     * at once.
     */
    protected boolean capturePending;
    /**
     * Set true each time onFileResult answers the callback.
     */
    protected boolean fileChosen;
    private BrowserCallback host;
    /**
     * Passed to the host with every start, so it must be set before openFileChooser.
     */
    private ResultCallback callback;

    BrowserHelper(BrowserCallback host) {
        this.host = host;
    }

    /**
     * The given intents become the chooser's extra entries. Callers add EXTRA_INTENT themselves as
     * the main target.
     */
    private Intent createChooser(Intent... intents) {
        Intent intent = new Intent(Intent.ACTION_CHOOSER);
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        intent.putExtra(Intent.EXTRA_TITLE, "选择要上传的文件");
        return intent;
    }

    /**
     * If the intent cannot be resolved, this falls back to the generic file chooser and sets
     * capturePending, so a cancel from it is answered with null in onFileResult. If that also
     * fails, a toast is shown.
     */
    private void launchChooser(Intent intent) {

        try {
            // Both starts use request code 100001. The host passes the code through, together with
            // the callback, to its own caller.
            this.host.startActivityForResult(this.callback, intent, 100001);
        } catch (ActivityNotFoundException e) {
            try {
                // Set before the second start, so it stays true even when that start also throws
                // and only the toast is shown.
                this.capturePending = true;
                this.host.startActivityForResult(this.callback,
                        createFileChooserIntent(), 100001);
            } catch (ActivityNotFoundException e1) {
                Toast.makeText(this.host.getActivity(), "文件上传功能已停用",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void enableZoom(WebView webView,
                                  boolean enabled) {
        // A false value changes nothing, so zoom settings already switched off, for example by
        // applySettings, stay off.
        if (!enabled) {
            return;
        }

        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
    }

    public static void applySettings(BrowserWebView webView) {

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setNeedInitialFocus(false);
        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDatabaseEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // Database, app-cache and geolocation stores live in private app directories, and getDir
        // creates them if they are absent. Database and geolocation share the 'database'
        // directory.
        settings.setDatabasePath(webView.getContext().getDir("database", Context.MODE_PRIVATE)
                .getAbsolutePath());
        settings.setAppCachePath(webView.getContext().getDir("cache", Context.MODE_PRIVATE)
                .getAbsolutePath());
        settings.setGeolocationDatabasePath(webView.getContext().getDir("database", Context.MODE_PRIVATE)
                .getAbsolutePath());

        settings.setDomStorageEnabled(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setSupportMultipleWindows(false);

        settings.setUserAgentString(UZUtility.getDefaultUseragent());

        // Whenever the mode read back differs from the platform's LOAD_DEFAULT, it is reset to
        // that value, which overrides the cache-else-network mode set above.
        if (android.webkit.WebSettings.LOAD_DEFAULT != settings.getCacheMode()) {
            settings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        }
        // Content access is allowed from API 11. Cross-access from file URLs is turned off from
        // API 16.
        if (sdkVersion >= 11) {
            settings.setAllowContentAccess(true);
        }
        if (sdkVersion >= 16) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setUseWideViewPort(true);

        // The view's context is cast to Activity, so the WebView must be built with an Activity
        // context or this throws ClassCastException.
        webView.setDownloadListener(DownloadHelper.create((Activity) webView
                .getContext()));
    }

    private Intent createContentIntent(String fileType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(fileType);
        return intent;
    }

    /**
     * Builds the generic chooser: any openable file as the main target, plus camera, camcorder and
     * recorder entries. Building the camera entry also replaces cameraImageUri with a fresh file
     * URI.
     */
    private Intent createFileChooserIntent() {

        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentIntent.setType("*/*");

        Intent chooserIntent = createChooser(createCameraIntent(),
                createVideoIntent(), createAudioIntent());

        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentIntent);

        return chooserIntent;
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A capture given EXTRA_OUTPUT may return a null intent, and onFileResult then uses this
        // stored URI.
        this.cameraImageUri = this.createImageUri();
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.cameraImageUri);
        return cameraIntent;
    }

    protected Uri createImageUri() {

        // The file is named by the current time in milliseconds plus .jpg under the public
        // DCIM/browser-photos directory. The mkdirs result is ignored, and the file itself is not
        // created here.
        File pictures = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File imageStorageDir = new File(pictures.getAbsolutePath()
                + File.separator + "browser-photos");

        imageStorageDir.mkdirs();

        File file = new File(imageStorageDir.getAbsolutePath() + File.separator
                + System.currentTimeMillis() + ".jpg");

        return Uri.fromFile(file);
    }

    /**
     * A cancel after the fallback chooser gives filePathCallback null and returns.
     */
    public void onFileResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED && this.capturePending) {
            this.filePathCallback.onReceiveValue(null);
            this.capturePending = false;
            return;
        }
        // A successful result with an intent uses its data URI. A cancel without capturePending
        // answers null.
        Uri result = null;

        if (data != null && resultCode == Activity.RESULT_OK) {
            result = data.getData();
        }

        if (result == null && data == null && resultCode == Activity.RESULT_OK &&
                this.cameraImageUri != null) {
            result = this.cameraImageUri;
            File cameraFile = new File(this.cameraImageUri.toString().replaceFirst("file://", ""));
            if (cameraFile.exists()) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                host.getActivity().sendBroadcast(intent);
            }
        }
        // Every path reaches this answer, including null, so the page's pending upload request
        // completes.
        this.filePathCallback.onReceiveValue(result);
        this.fileChosen = true;
        this.capturePending = false;
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType,
                                 String capture) {

        // Returns at once while a callback is stored. acceptType and capture are used without null
        // checks.
        if (this.filePathCallback != null) {
            return;
        }

        this.filePathCallback = uploadFile;

        String[] parts = acceptType.split(";");
        String mediaSource = "filesystem";

        if (capture.length() > 0) {
            mediaSource = capture;
        }

        if (capture.equals("filesystem")) {
            for (String p : parts) {
                String[] keyValue = p.split("=");
                if (keyValue.length == 2) {
                    if ("capture".equals(keyValue[0])) {
                        mediaSource = keyValue[1];
                    }
                }
            }
        }

        // Cleared so a photo URI from an earlier request is not returned. Only the branches that
        // build a camera intent set it again.
        this.cameraImageUri = null;

        // Each media branch starts its recorder directly for the matching source. Otherwise it
        // opens a chooser with that recorder plus a content picker of the same type. Any other
        // type, including '', gets the generic chooser.
        if (parts[0].equals("image/*")) {
            if (mediaSource.equals("camera")) {
                this.launchChooser(createCameraIntent());
            } else {
                Intent chooserIntent = createChooser(new Intent[]{createCameraIntent()});
                chooserIntent.putExtra(Intent.EXTRA_INTENT, createContentIntent("image/*"));
                this.launchChooser(chooserIntent);
            }
        } else if (parts[0].equals("video/*")) {
            if (mediaSource.equals("camcorder")) {
                this.launchChooser(createVideoIntent());
            } else {
                Intent chooserIntent = createChooser(new Intent[]{createVideoIntent()});
                chooserIntent.putExtra(Intent.EXTRA_INTENT, createContentIntent("video/*"));
                this.launchChooser(chooserIntent);
            }
        } else if (parts[0].equals("audio/*")) {
            if (mediaSource.equals("microphone")) {
                this.launchChooser(createAudioIntent());
            } else {
                Intent chooserIntent = createChooser(new Intent[]{createAudioIntent()});
                chooserIntent.putExtra(Intent.EXTRA_INTENT, createContentIntent("audio/*"));
                this.launchChooser(chooserIntent);
            }
        } else {
            this.launchChooser(createFileChooserIntent());
        }
    }

    protected Intent createVideoIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public boolean shouldOverrideUrl(String url) {
        if (!URLUtil.isValidUrl(url)) {
            if (url.startsWith("wtai://wp/")) {
                if (url.startsWith("wtai://wp/mc;")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("tel:"
                                    + url.substring("wtai://wp/mc;".length())));
                    host.getActivity().startActivity(intent);
                    return true;
                } else if (url.startsWith("wtai://wp/sd;")) {
                    return false;
                } else if (url.startsWith("wtai://wp/ap;")) {
                    return false;
                }
            }
            if (!url.startsWith("about:")) {
                if (launchExternalUrl(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressLint("InlinedApi")
    boolean launchExternalUrl(String url) {

        final Intent intent;
        try {
            // Parses intent: URIs and plain ones alike into an Intent. A malformed URI gives
            // false, so the WebView keeps the load.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException ex) {
            ex.printStackTrace();
            return false;
        }

        // When an activity resolves it, the intent is limited to BROWSABLE targets and its
        // explicit component is cleared, and from API 15 its selector is treated the same way. The
        // target is therefore found by resolution rather than named.
        if (host.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            if (sdkVersion >= 15) {
                Intent selector = intent.getSelector();
                if (selector != null) {
                    selector.addCategory(Intent.CATEGORY_BROWSABLE);
                    selector.setComponent(null);
                }
            }

            intent.putExtra(Browser.EXTRA_APPLICATION_ID, host.getActivity()
                    .getPackageName());
            try {
                intent.putExtra("disable_url_override", true);
                // Tags this app as the sender. startActivityIfNeeded returns false when this
                // activity itself would handle the intent, and false then goes back so the WebView
                // loads the URL.
                boolean result = host.getActivity().startActivityIfNeeded(intent, -1);
                if (result) {
                    return true;
                }
            } catch (ActivityNotFoundException ex) {
            }
            return false;
        }

        // Nothing resolves. If the URI names a package, a market: search for that package is
        // opened, and true is returned only if that start succeeds.
        String packageName = intent.getPackage();
        if (packageName == null) {
            return false;
        }

        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packageName));
        marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            host.getActivity().startActivity(marketIntent);
        } catch (ActivityNotFoundException ex) {
            return false;
        }
        return true;
    }

    protected Intent createAudioIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }
}
