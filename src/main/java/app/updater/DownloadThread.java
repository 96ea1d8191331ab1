/*
 * A thread that holds one download's parameters. Its run method builds a DownloadRequest and hands
 * it to NetworkRouter on the internet network type. UpdateDownloader.start creates and starts it.
 */
package app.updater;

import android.content.Context;

import app.network.NetworkRouter;

/**
 * The thread itself basically handles the calling the initial actions of the operation
 */
class DownloadThread extends Thread {
    final UpdateDownloader downloader;
    final Context context;
    final String requestPath;
    final String deviceName;
    final String fileName;

    DownloadThread(UpdateDownloader downloader, Context context, String requestPath, String deviceName, String fileName) {
        super();
        this.downloader = downloader;
        this.context = context;
        this.requestPath = requestPath;
        this.deviceName = deviceName;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        // No listener and no target file are given, so a failed download has no file for
        // finishDownload to delete.
        DownloadRequest downloadRequest = new DownloadRequest(this, this.context, this.requestPath, null, null);
        NetworkRouter.startOperation(NetworkRouter.NetworkType.TYPE_INTERNET, downloadRequest);
    }
}
