/*
 * Drives the user-facing side of an app update. onAction picks an optional update dialog, a forced
 * one or a closing notice by update type; confirming an update downloads the package while a
 * single horizontal progress dialog tracks it, then starts the installer. onStateChanged feeds
 * further progress into the same dialog, but only after the user accepted checkInstallPermission,
 * and showRebootPrompt offers a restart through the Host. All UI work is posted through runOnUi to
 * the host Activity's UI thread and is dropped silently once that Activity is gone or finishing.
 */
package com.uzmap.pkg.uzcore.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.external.DialogUtil;
import com.uzmap.pkg.uzcore.external.Toaster;
import com.uzmap.pkg.uzkit.UZUtility;
import com.uzmap.pkg.uzkit.update.InstallCallback;
import com.uzmap.pkg.uzkit.update.UpdateStrings;
import com.uzmap.pkg.uzkit.update.model.UpdateStates;
import com.uzmap.pkg.uzkit.update.model.VersionInfo;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpDownload;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

public final class UpdateDialogController {
    /**
     * Supplies the Activity every dialog attaches to and carries out exit and restart: the closing
     * notice calls requestFinishApp(true) and the reboot prompt calls requestRebootApp, both with
     * their return values ignored.
     */
    public interface Host {
        Activity getActivity();

        boolean requestFinishApp(boolean barrier);

        boolean requestRebootApp();
    }

    /**
     * Set only when the user confirms the permission dialog; until then onStateChanged ignores
     * every report.
     */
    private boolean canInstall;
    private final Host host;
    /**
     * The single shared progress dialog; it is created, retitled and cleared only inside runnables
     * run on the UI thread.
     */
    private ProgressDialog progressDialog;
    /**
     * Starts at -1 so the first reported state always differs and sets the dialog title.
     */
    private int lastState = -1;

    public UpdateDialogController(Host host) {
        this.host = host;
    }

    private void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * what selects the step: 0 moves the bar, 1 moves it and then closes the dialog, and 2 closes
     * it and shows the failure toast. With no progress dialog open nothing happens, not even the
     * toast.
     */
    private void updateProgress(final int what, final int percent) {
        runOnUi(new Runnable() {
            public void run() {
                if (UpdateDialogController.this.progressDialog != null) {
                    if (0 == what) {
                        UpdateDialogController.this.progressDialog
                                .setProgress(percent);
                    } else if (1 == what) {
                        UpdateDialogController.this.progressDialog
                                .setProgress(percent);
                        dismissProgress();
                    } else if (2 == what) {
                        dismissProgress();
                        Toaster.showMessage(UpdateStrings.failedMessage);
                    }
                }
            }
        });
    }

    /**
     * A forced update offers only the confirm button, while an optional one adds cancel; only the
     * positive button starts the download, and any other result does nothing here.
     */
    private void showUpdateDialog(final VersionInfo info, final boolean required) {
        if (!isHostAlive()) {
            return;
        }

        runOnUi(new Runnable() {
            public void run() {
                String title = (required ? UpdateStrings.forceUpdateTitle : UpdateStrings.updateTitle);
                DialogUtil.DialogConfig config = DialogUtil.newConfig(title,
                        UpdateStrings.updateMessage + "\n\n" + UpdateStrings.versionLabel + "：" + info.version + "\n"
                                + UpdateStrings.descriptionLabel
                                + "：\n" + info.updateTip + "\n" + UpdateStrings.detailLabel
                                + "：" + info.time + "\n");

                if (required) {
                    config.setPositiveText(UpdateStrings.confirmText);
                } else {
                    config.setPositiveText(UpdateStrings.confirmText);
                    config.setNegativeText(UpdateStrings.cancelText);
                }

                DialogUtil.showConfigured(host.getActivity(), config,
                        new DialogUtil.TextCallback() {
                            @Override
                            public void onResult(int which, String text) {
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    downloadAndInstall(info.source, required);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Posts to the UI thread only while the Activity exists and is not finishing; otherwise the
     * action is dropped and never runs.
     */
    private void runOnUi(Runnable action) {
        Activity activity = this.host.getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(action);
        }
    }

    /**
     * Creates the dialog on first use with a 0 to 100 horizontal bar that cannot be canceled;
     * later calls only retitle it and keep its current progress, so successive phases share one
     * bar.
     */
    private void showProgress(final String title) {
        if (!isHostAlive()) {
            return;
        }

        runOnUi(new Runnable() {
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(host.getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog
                            .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMax(100);
                    progressDialog.setTitle(title);
                    progressDialog.show();
                } else {
                    progressDialog.setTitle(title);
                }
            }
        });
    }

    /**
     * Downloads the package into the external download directory with progress reporting on; the
     * request callbacks map onto updateProgress steps: 0 while running, 1 on success and 2 on
     * failure.
     */
    private void downloadAndInstall(final String url, final boolean required) {
        if (!isHostAlive()) {
            return;
        }

        showProgress(UpdateStrings.downloadTitle);

        RequestParam param = new RequestParam();
        param.setUrl(url);
        param.setMethod(RequestParam.METHOD_DOWNLOAD);
        param.setDefaultSavePath(UZUtility.getExternaDownloadDir());
        param.setWillReportProgress(true);
        final Request request = HttpParams.toRequest(param, APICloudHttpClient.instance());
        request.setCallback(new RequestCallback() {

            @Override
            public void onFinish(HttpResult result) {
                if (!result.success()) {
                    updateProgress(2, 0);
                } else {
                    updateProgress(1, 100);
                    // Relies on a METHOD_DOWNLOAD request being an HttpDownload; otherwise this
                    // cast throws.
                    String savePath = ((HttpDownload) request).getSavePath();
                    UZCoreUtil.installApp(host.getActivity(), savePath);

                    // For a forced update the installer is also offered through a dialog, so it
                    // can be started again.
                    if (required) {
                        showInstallDialog(savePath);
                    }
                }
            }

            @Override
            public void onProgress(final long transferredBytes, double percent) {
                // The percent is truncated, e.g. 42.9 shows as 42.
                updateProgress(0, (int) percent);
            }
        });
        APICloudHttpClient.instance().request(request);
    }

    private void showInstallDialog(final String path) {
        if (!isHostAlive()) {
            return;
        }

        runOnUi(new Runnable() {
            public void run() {
                DialogUtil.DialogConfig config = DialogUtil.newConfig(UpdateStrings.installTitle,
                        UpdateStrings.installMessage);
                config.setPositiveText(UpdateStrings.installText);
                AlertDialog dialog = DialogUtil.showConfigured(
                        host.getActivity(), config, null);

                // Setting the click listener on the button itself replaces the dialog's own click
                // handling, so tapping install starts the installer without closing the dialog.
                Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (btn == null) {
                    return;
                }
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UZCoreUtil.installApp(host.getActivity(), path);
                    }
                });
            }
        });
    }

    /**
     * Maps an external state onto the progress dialog: 1 or 2 move the bar, 3 finishes and closes
     * it, 4 fails with a toast, and any other value just moves the bar. The title changes only
     * when the state changes. showProgress is posted before updateProgress, so on the UI thread
     * the dialog exists before its bar is set. Example: state 1 at 30 titles the dialog and shows
     * 30; state 3 at 100 retitles it, fills the bar to 100 and closes it.
     */
    public void onStateChanged(int state, int appId, int appType, int percent) {
        if (!this.canInstall) {
            return;
        }
        if (state != this.lastState) {
            this.lastState = state;
            showProgress(UpdateStates.stateText(state, appId, appType));
        }

        int what;
        if (state == 1
                || state == 2) {
            what = 0;
        } else if (state == 3) {
            what = 1;
        } else if (state == 4) {
            what = 2;
        } else {
            what = 0;
        }

        updateProgress(what, percent);
    }

    /**
     * Shows the closing notice with only an exit button; any result asks the host to finish the
     * app, and a null message shows as empty.
     */
    private void showFinishDialog(final String msg) {
        if (!isHostAlive()) {
            return;
        }

        runOnUi(new Runnable() {
            public void run() {
                DialogUtil.DialogConfig config = DialogUtil.newConfig(UpdateStrings.finishTitle,
                        msg != null ? msg : "");
                config.setPositiveText(UpdateStrings.exitText);
                DialogUtil.showConfigured(host.getActivity(), config,
                        new DialogUtil.TextCallback() {
                            @Override
                            public void onResult(int which, String text) {
                                if (host != null) {
                                    host.requestFinishApp(true);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Update type 1 is optional, 2 is forced and 3 is a closing notice with info.closeTip; other
     * values show nothing.
     */
    public void onAction(VersionInfo info) {
        switch (info.getUpdateType()) {
            case 1:
                showUpdateDialog(info, false);
                break;
            case 2:
                showUpdateDialog(info, true);
                break;
            case 3:
                showFinishDialog(info.closeTip);
                break;
            default:
                break;
        }
    }

    /**
     * The callback runs only when the user answers the dialog, and if the host is not alive it is
     * never called. Accepting also sets canInstall, which lets onStateChanged report progress.
     */
    public void checkInstallPermission(final InstallCallback callback) {
        if (!isHostAlive()) {
            return;
        }
        runOnUi(new Runnable() {
            public void run() {
                DialogUtil.DialogConfig config = DialogUtil.newConfig(UpdateStrings.permissionTitle,
                        UpdateStrings.permissionMessage);
                config.setPositiveText(UpdateStrings.confirmText);
                config.setNegativeText(UpdateStrings.cancelText);
                DialogUtil.showConfigured(host.getActivity(), config,
                        new DialogUtil.TextCallback() {

                            @Override
                            public void onResult(int which, String text) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    canInstall = true;
                                    callback.onResult(true);
                                } else {
                                    callback.onResult(false);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Makes the same test as runOnUi, so callers can return before building any work.
     */
    private boolean isHostAlive() {
        return host.getActivity() != null
                && !host.getActivity().isFinishing();
    }

    /**
     * With reboot false only the failure toast appears. Otherwise a required restart shows one
     * button with the exit text and an optional one adds cancel; in both cases the positive button
     * calls requestRebootApp.
     */
    public void showRebootPrompt(final boolean reboot, final boolean isRequired) {
        if (!isHostAlive()) {
            return;
        }
        runOnUi(new Runnable() {
            public void run() {
                if (!reboot) {
                    Toaster.showMessage(UpdateStrings.failedMessage);
                    return;
                }

                DialogUtil.DialogConfig config = DialogUtil.newConfig(UpdateStrings.rebootTitle, null);
                if (isRequired) {
                    config.setMessage(UpdateStrings.rebootRequiredMessage);
                    config.setPositiveText(UpdateStrings.exitText);
                } else {
                    config.setMessage(UpdateStrings.rebootOptionalMessage);
                    config.setPositiveText(UpdateStrings.rebootText);
                    config.setNegativeText(UpdateStrings.cancelText);
                }
                DialogUtil.showConfigured(host.getActivity(), config,
                        new DialogUtil.TextCallback() {

                            @Override
                            public void onResult(int which, String text) {
                                if (DialogInterface.BUTTON_POSITIVE == which
                                        && host != null) {
                                    host.requestRebootApp();
                                }
                            }
                        });
            }
        });
    }

}
