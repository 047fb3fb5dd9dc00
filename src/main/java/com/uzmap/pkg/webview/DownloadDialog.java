/*
 * Downloads a url while showing a horizontal progress dialog, then hands the saved file to another
 * app for viewing. Showing the dialog starts the transfer through the shared HTTP client, with the
 * dialog as listener. Progress events are posted back to the dialog's thread, where they move the
 * bar, open the file or report failure. The cancel button stops the transfer by the request's tag.
 * The optional callback receives null once the dialog ends by finishing, failing or being
 * cancelled.
 */
package com.uzmap.pkg.webview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.webkit.ValueCallback;

import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzcore.external.Toaster;
import com.uzmap.pkg.uzcore.UiStrings;
import com.uzmap.pkg.uzkit.UZUtility;
import com.uzmap.pkg.uzkit.fineHttp.ProgressListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.fineHttp.Response;
import com.uzmap.pkg.uzkit.fineHttp.UZHttpClient;

import java.io.File;

import org.json.JSONObject;

public class DownloadDialog extends ProgressDialog implements ProgressListener {

    /**
     * Tied to the thread that creates the dialog, so whatever thread the client reports on,
     * onProgress applies its UI changes there.
     */
    private Handler handler = new Handler();
    private RequestParam requestParam;
    private String mimeType;
    private ValueCallback<Object> callback;
    private String url;


    /**
     * Downloads a page's link with this dialog, then opens the file; the type is the server's
     * when the page gives none.
     */
    public static void start(Context context, String url, String mimeType) {
        // The constructor ignores its second argument, so null is enough.
        DownloadDialog dialog = new DownloadDialog(context, null);
        dialog.setUrl(url);
        // An empty type from the page leaves mimeType null, so onProgress falls back to the
        // response's contentType.
        if (!StringUtils.isEmpty(mimeType)) {
            dialog.setMimeType(mimeType);
        }
        // Showing starts the download, so the url must be set first or startDownload throws.
        dialog.show();
    }

    public DownloadDialog(Context ctx, Object uzOptObject) {
        super(ctx);
        setupDialog();
    }



    private void setupDialog() {
        setTitle(UiStrings.downloadAttachmentText);
        setProgress(0);
        // Back key and outside touches cannot close it, so the button below is the only way out,
        // and it also stops the transfer.
        setCancelable(false);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setMax(100);
        setButton(BUTTON_POSITIVE, UiStrings.cancelLabel, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelDownload();
            }
        });

    }

    private void openFile(String path, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file: uri may not leave the app, so the viewer gets the file through the manifest's
        // FileProvider, with read permission.
        Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider",
                new File(path.replace("file://", "")));
        intent.setDataAndType(uri, mime);
        // NEW_TASK lets startActivity work even when the dialog's context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // If no app can open the type, the user only sees a toast, and the caller still
            // notifies the callback afterwards.
            Toaster.showMessage(UiStrings.noAppFoundText);
        }
    }

    private void startDownload() {
        if (StringUtils.isEmpty(url)) {
            throw new RuntimeException("download url is null");
        }

        requestParam = new RequestParam();
        requestParam.setUrl(url);
        requestParam.setMethod(RequestParam.METHOD_DOWNLOAD);

        String defaultSaveDir = UZUtility.getExternaDownloadDir();
        requestParam.setDefaultSavePath(defaultSaveDir);
        requestParam.setWillReportProgress(true);
        requestParam.setCacheable(false);

        // Asynchronous: the dialog reacts to outcomes only in onProgress, since onResult does
        // nothing.
        UZHttpClient.get().execute(requestParam, this);
    }

    private void cancelDownload() {
        // requestParam is set by startDownload, which show runs before the button can be pressed.
        UZHttpClient.get().cancelDownload(requestParam.getTag());
        dismiss();
        notifyCallback();
    }

    private void notifyCallback() {
        if (callback != null) {
            callback.onReceiveValue(null);
        }
    }

    public void setCallback(ValueCallback<Object> callback) {
        this.callback = callback;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public void onResult(Response response) {

    }

    @Override
    public void onProgress(final int type, final JSONObject data) {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                // 0: progress update, 1: download finished, 2: download failed
                if (type == 0) {
                    // percent arrives as text, e.g. "42.7", and is truncated to 42 on the 0 to 100
                    // bar.
                    float percent = Float.parseFloat(data.optString("percent"));
                    setProgress((int) percent);
                } else if (1 == type) {
                    dismiss();
                    String savePath = data.optString("savePath");

                    // The page's type wins, e.g. a server's generic contentType is used only when
                    // start got none.
                    String mime = mimeType != null ? mimeType : data.optString("contentType");
                    openFile(savePath, mime);
                    notifyCallback();
                } else if (2 == type) {
                    dismiss();
                    Toaster.showMessage(UiStrings.downloadFailedText);
                    notifyCallback();
                }
            }
        };
        handler.post(task);
    }

    @Override
    public void show() {
        super.show();
        // Every call to show starts a new download, so showing the dialog again repeats the
        // transfer.
        startDownload();
    }


}
