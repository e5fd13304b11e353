/*
 * Handles downloads started from the WebView by showing a non-cancelable horizontal progress
 * dialog and starting a DownloadRunnable on a new thread, after giving it the dialog, host
 * activity and URL.
 */
package webview;

import android.app.ProgressDialog;
import android.webkit.DownloadListener;

import download.DownloadRunnable;

public final class DownloadStarter implements DownloadListener {
    public final WebActivity host;

    public DownloadStarter(WebActivity host) {
        this.host = host;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        ProgressDialog progressDialog = new ProgressDialog(host);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // Values set on the dialog are displayed as megabytes, for example progress 3 of max 10
        // reads 3 MB / 10 MB.
        progressDialog.setProgressNumberFormat("%1d MB / %2d MB");

        // The back key cannot close the dialog, so it stays until code dismisses it.
        progressDialog.setCancelable(false);

        progressDialog.show();

        // The runnable's fields are filled in before the thread starts.
        DownloadRunnable downloadRunnable = new DownloadRunnable(3);
        downloadRunnable.dialog = progressDialog;
        downloadRunnable.activity = host;
        downloadRunnable.url = url;

        Thread downloadThread = new Thread(downloadRunnable);
        downloadThread.start();
    }
}
