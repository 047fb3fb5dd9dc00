/*
 * Drives widget updates for the main process: startup stores the config, posts a check to the
 * update server and, from the parsed answer, either hands off to the update dialogs or fetches
 * widget packages. Fetching runs as a chain: each package is downloaded, then installed on a
 * worker thread, and only after that outcome comes back does the next download start, so one
 * package is handled at a time. Each install records the package version in the "uz_update"
 * preferences under the widget id, and the next check sends that number back as incNo. The config
 * field is shared by startup, check and the lifecycle calls, and it must be set before check runs.
 */
package com.uzmap.pkg.uzkit.update;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

import com.uzmap.pkg.common.util.MainThreadExecutor;
import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzcore.cache.CacheStore;
import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.ui.UpdateDialogController;
import com.uzmap.pkg.uzkit.UZOpenApi;
import com.uzmap.pkg.uzkit.fineHttp.ProgressListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.fineHttp.Response;
import com.uzmap.pkg.uzkit.fineHttp.UZHttpClient;
import com.uzmap.pkg.uzkit.update.data.DataHandler;
import com.uzmap.pkg.uzkit.update.handler.BridgeHandler;
import com.uzmap.pkg.uzkit.update.handler.EventHandler;
import com.uzmap.pkg.uzkit.update.model.UpdateStates;
import com.uzmap.pkg.uzkit.update.model.VersionInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The update kit of the main process: told of the app's start, resume and pause with the
 * running config. It asks the update server (the widget config's preference "updateHost") about
 * the running version, and fetches widget packages into the folder the next start reads the
 * widget from (CacheStore.getUpdatePath).
 */
public class KitController {

    /**
     * Replaced by each create call and null until the first one.
     */
    private static KitController sInstance;

    private final Application application;
    private final KitEnvironment environment;
    private final List<BridgeHandler> bridgeHandlers = new ArrayList<BridgeHandler>();
    private final List<EventHandler> eventHandlers = new ArrayList<EventHandler>();
    private final List<DataHandler> dataHandlers = new ArrayList<DataHandler>();
    /**
     * Latest config from startup, attach, resume or pause; check reads appId and id from it, and
     * release sets it back to null.
     */
    private FrameConfig config;
    private double latitude, longitude;

    /**
     * Hears how fetching widget packages goes: states of UpdateStates, total packages, the
     * number of the current one (from 1) and its download percent; onFinish comes last.
     */
    public interface FetchListener {
        /**
         * For example, the second of three packages at 40 percent reports (DOWNLOADING, 3, 2,
         * 40.0).
         */
        void onStatusChange(int state, int total, int current, double progress);

        void onFinish(boolean success, String message);
    }

    private KitController(Application application, KitEnvironment environment) {
        this.application = application;
        this.environment = environment;
    }

    /**
     * Each call builds a new controller and makes it the one getInstance returns.
     */
    public static KitController create(Application application, KitEnvironment environment) {
        sInstance = new KitController(application, environment);
        return sInstance;
    }

    /**
     * The main process's controller, null in other processes.
     */
    public static KitController getInstance() {
        return sInstance;
    }

    public FrameConfig getConfig() {
        return config;
    }

    /**
     * At each start of the app's activity (host): asks the update server, when one is set, about
     * the running version. An app update or a closed app goes to the dialogs; otherwise an
     * updatable widget's packages are fetched, quietly when all are silent, else after the user
     * agrees, with progress and a reboot prompt (required when the server forces the update).
     */
    public void startup(final FrameConfig config, UpdateDialogController.Host host) {
        this.config = config;
        // The config is stored before this test, so getConfig and later checks have it even when
        // no update host is set.
        if (StringUtils.isEmpty(UZOpenApi.updateHost())) {
            return;
        }
        final UpdateDialogController dialogs = new UpdateDialogController(host);
        check(new RequestListener() {
            @Override
            public void onResult(Response response) {
                // A failed check ends the startup flow without any message.
                if (!response.success()) {
                    return;
                }
                final VersionInfo info = UpdateParser.parseUpdate(response.content, config);
                if (!info.isValid()) {
                    return;
                }
                // Any non-zero update type goes to the dialogs, and widgets in the same answer are
                // not fetched.
                if (info.getUpdateType() != 0) {
                    dialogs.onAction(info);
                    return;
                }
                final List<WidgetInfo> widgets = info.getWidgets();
                // A config that is not updatable never fetches widgets, not even silent ones.
                if (!config.updatable || widgets == null || widgets.isEmpty()) {
                    return;
                }
                // Starts true and is ANDed for each widget, so one non-silent widget makes the
                // whole batch ask first; for example, silent flags true, false, true give false.
                boolean silent = true;
                for (WidgetInfo widget : widgets) {
                    silent &= widget.silent;
                }
                if (silent) {
                    // With no listener, a silent fetch shows no progress, no failure and no reboot
                    // prompt.
                    fetchWidgets(widgets, null);
                    return;
                }
                // A refusal ends the flow with nothing fetched.
                dialogs.checkInstallPermission(new InstallCallback() {
                    @Override
                    public void onResult(boolean allowed) {
                        if (!allowed) {
                            return;
                        }
                        fetchWidgets(widgets, new FetchListener() {
                            @Override
                            public void onStatusChange(int state, int total, int current, double progress) {
                                // The dialog takes current before total, and progress is cut to an
                                // int, so 57.9 percent shows as 57.
                                dialogs.onStateChanged(state, current, total, (int) progress);
                            }

                            @Override
                            public void onFinish(boolean success, String message) {
                                // A failure was shown with its state.
                                if (success) {
                                    dialogs.showRebootPrompt(true, info.force);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Asks the update server about the running widget: its id, the app's version and the number
     * of the last widget package installed. The answer is UpdateParser's input.
     */
    public void check(RequestListener listener) {
        // Requires config to be set, since it reads config.appId and config.id.
        RequestParam param = new RequestParam();
        param.setUrl(UZOpenApi.updateHost() + "/checkUpdate");
        param.setMethod(RequestParam.METHOD_POST);
        param.setRqValue("appId", config.appId);
        param.setRqValue("version", environment.getAppVersion());
        // The version that install last stored for this widget id, or 0 when there is none; for
        // example, after a package of version 5 is installed, the next check sends "5".
        param.setRqValue("incNo", String.valueOf(installedPackage(config.id)));
        param.setRqValue("uuid", UZOpenApi.getUUID());
        param.setCacheable(false);
        UZHttpClient.get().execute(param, listener);
    }

    /**
     * Downloads the packages one by one and unpacks each into its widget's update folder; the
     * first one is laid over a copy of the bundled widget. listener may be null.
     */
    public void fetchWidgets(List<WidgetInfo> widgets, FetchListener listener) {
        // Each call builds a fresh Fetch for its batch; next() starts the first download at once,
        // and an empty list finishes right away with DONE and success.
        new Fetch(widgets, listener).next();
    }

    private int installedPackage(String id) {
        // Reads the same preferences file that install writes, keyed by widget id.
        return application.getSharedPreferences("uz_update", Context.MODE_PRIVATE).getInt(id, 0);
    }

    /**
     * One batch's loop: next() downloads with this object as the listener, onResult installs on a
     * worker thread, and the outcome calls next() or fail, so the batch stops at its first
     * failure.
     */
    private class Fetch implements ProgressListener {

        private final WidgetQueue queue = new WidgetQueue();
        private final FetchListener listener;
        /**
         * Fixed at creation from the queue's size, while the queue itself shrinks as packages are
         * taken.
         */
        private final int total;
        /**
         * Counts the packages taken so far, so the first one reports 1.
         */
        private int current;
        /**
         * Set in next and read by the install thread, which finishes before the following next
         * replaces it.
         */
        private WidgetInfo item;

        Fetch(List<WidgetInfo> widgets, FetchListener listener) {
            queue.addAll(widgets);
            total = queue.size();
            this.listener = listener;
        }

        void next() {
            if (!queue.hasItems()) {
                // DONE keeps the last count, for example 3 of 3.
                status(UpdateStates.DONE, 100);
                if (listener != null) {
                    listener.onFinish(true, null);
                }
                return;
            }
            item = queue.poll();
            current++;
            status(UpdateStates.DOWNLOADING, 0);
            RequestParam param = new RequestParam();
            param.setUrl(item.url);
            param.setMethod(RequestParam.METHOD_DOWNLOAD);
            // For example, version 7 saves to widget-7.zip in the cache folder; since packages go
            // one at a time and each zip is deleted after install, a name is never in use twice at
            // once.
            param.setSavePath(new File(application.getCacheDir(), "widget-" + item.version + ".zip").getPath());
            // Asks for progress so onProgress gets percent updates while downloading.
            param.setWillReportProgress(true);
            param.setCacheable(false);
            UZHttpClient.get().execute(param, this);
        }

        private void status(int state, double progress) {
            if (listener != null) {
                listener.onStatusChange(state, total, current, progress);
            }
        }

        private void fail(String message) {
            status(UpdateStates.FAILED, 0);
            if (listener != null) {
                listener.onFinish(false, message);
            }
        }

        @Override
        public void onProgress(int type, JSONObject data) {
            // Type 0 carries the download percent; optDouble gives NaN when it is missing.
            if (type == 0) {
                status(UpdateStates.DOWNLOADING, data.optDouble("percent"));
            }
        }

        @Override
        public void onResult(final Response response) {
            // A failed download stops the batch: later packages stay unfetched, and onFinish gets
            // the client's error text.
            if (!response.success()) {
                fail(response.error);
                return;
            }
            // The download has finished, so the install phase starts at 100.
            status(UpdateStates.INSTALLING, 100);
            // Unpacking and copying run on their own thread; the outcome goes back through
            // MainThreadExecutor, so next, fail and the listener run there and not on the worker.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // For a download, the response content is taken as the path of the saved zip.
                    final boolean done = install(item, new File(response.content));
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            if (done) {
                                next();
                            } else {
                                // Install errors carry no detail, only the fixed failedMessage.
                                fail(UpdateStrings.failedMessage);
                            }
                        }
                    });
                }
            }, "widgetInstall").start();
        }
    }

    private boolean install(WidgetInfo widget, File zip) {
        // The folder CacheStore gives for the package's widget id; a config.xml in it marks a
        // widget that is already laid out.
        File target = new File(CacheStore.getInstance().getUpdatePath(widget.config.id));
        try {
            // Only a folder without config.xml gets the bundled "widget" assets first, so later
            // packages land on what earlier ones left.
            if (!new File(target, "config.xml").isFile()) {
                copyAssets(application.getAssets(), "widget", target);
            }
            // Entries overwrite files of the same name.
            unzip(zip, target);
            // Stored only after unzip returns, so an IOException leaves the old number and the
            // next check asks for this package again.
            application.getSharedPreferences("uz_update", Context.MODE_PRIVATE).edit()
                    .putInt(widget.config.id, widget.version).apply();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The zip is deleted in every case, success or failure.
            zip.delete();
        }
    }

    /**
     * Mirrors an asset tree under to, keeping the relative names.
     */
    private static void copyAssets(AssetManager assets, String path, File to) throws IOException {
        String[] names = assets.list(path);
        // list gives no names for a file, which is how leaves are told apart from folders; a leaf
        // is copied, and copy closes its stream.
        if (names == null || names.length == 0) {
            copy(assets.open(path), to);
            return;
        }
        for (String name : names) {
            copyAssets(assets, path + "/" + name, new File(to, name));
        }
    }

    private static void unzip(File zip, File target) throws IOException {
        // The trailing separator keeps a sibling such as /data/w2 from passing as inside /data/w;
        // for example, entry "../w2/a.js" of target /data/w resolves to /data/w2/a.js and is
        // skipped.
        String root = target.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // Directory entries are skipped because copy creates the parent folders each file
                // needs.
                File file = new File(target, entry.getName());
                // An entry may not point outside the widget's folder.
                if (entry.isDirectory() || !file.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                // copy leaves the zip stream open so the loop can move to the next entry; the
                // finally below closes it.
                copy(in, file);
            }
        } finally {
            in.close();
        }
    }

    /**
     * Writes in to the file; closes in unless it is a zip stream, which goes on to its next entry.
     */
    private static void copy(InputStream in, File to) throws IOException {
        // Creates missing folders, so zip files whose folders have no entries of their own still
        // land.
        to.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
            if (!(in instanceof ZipInputStream)) {
                in.close();
            }
        }
    }

    /**
     * attach, resume and pause only replace the stored config for check and getConfig.
     */
    public void attach(FrameConfig config) {
        this.config = config;
    }

    public void resume(FrameConfig config) {
        this.config = config;
    }

    public void pause(FrameConfig config) {
        this.config = config;
    }

    public void updateLocation(double lat, double lon, FrameConfig config) {
        latitude = lat;
        longitude = lon;
    }

    public void addBridgeHandler(BridgeHandler handler) {
        bridgeHandlers.add(handler);
    }

    public void addEventHandler(EventHandler handler) {
        eventHandlers.add(handler);
    }

    public void addDataHandler(DataHandler handler) {
        dataHandlers.add(handler);
    }

    /**
     * Drops the handlers and the config; a check called after this fails on the null config until
     * a lifecycle call sets one again.
     */
    public void release() {
        bridgeHandlers.clear();
        eventHandlers.clear();
        dataHandlers.clear();
        config = null;
    }
}
