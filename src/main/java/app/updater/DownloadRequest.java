/*
 * Carries out the network part of an update download once a connection is open. It first asks
 * UpdateDownloader whether a complete file already exists, and if so it finishes immediately.
 * Otherwise it clears the model's old files and streams the response body into the model's
 * internal update path, reporting percent progress as it goes. On success it records the file path
 * and version in preferences, saves the version record keyed by the file name, and sends the
 * device name to the event manager. Every exit path calls UpdateDownloader.finishDownload, which
 * clears the shared running flag.
 */
package app.updater;

import android.content.Context;

import app.errors.UploadException;
import app.media.AppPreferences;
import app.network.NetworkOperation;

import bluetooth.model.ProductModel;

import com.jalrerel.hqxlivestream.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the main code to utilize the NetworkOperation
 */
class DownloadRequest extends NetworkOperation  {
    /**
     * Supplies the downloader, context, device name and file name for every step of onConnected.
     */
    final DownloadThread thread;
    /**
     * Passed to finishDownload on early exits and failures, where a non-null file is deleted.
     * DownloadThread passes null here.
     */
    final File targetFile;

    DownloadRequest(DownloadThread downloadThread, Context context, String url, NetworkOperation.NetworkOperationListener listener, File targetFile) {
        super(context, url, listener);
        thread = downloadThread;
        this.targetFile = targetFile;
    }

    @Override
    public void onConnected(HttpURLConnection connection) {
        try {
            // Returns false when a matching, completed file is already on disk. That case counts
            // as success, so nothing is deleted.
            if (!UpdateDownloader.checkDownloadNeeded(thread.downloader, thread.deviceName)) {
                UpdateDownloader.finishDownload(this.thread.downloader, true, targetFile);
                return;
            }

            File outputFile = null;
            // The destination is <internal updates dir>/<model>/<fileName>, with the device name
            // parsed into a ProductModel.
            String filePath = UpdateFiles.Companion.getUpdateFilePath((Context) UpdateDownloader.getContextRef(thread.downloader).get(), ProductModel.parseModel(thread.deviceName), thread.fileName);
            // Both a request path and a non-empty destination are required. An empty path comes
            // from getUpdateFilePath catching IllegalStateException.
            if (UpdateDownloader.getRequestPath(thread.downloader) != null && filePath != null && !filePath.equals("")) {
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();

                // Any status other than 200 is thrown here and reaches the outer catch, so it is
                // reported as a failed download.
                if (200 != responseCode) {
                    throw new UploadException("Failed to upload code:" + connection.getResponseCode() + " " + connection.getResponseMessage());
                }

                //remove the model's previous update files before writing the new one
                UpdateFiles.Companion.clearDeviceUpdates(thread.context, thread.deviceName);
                outputFile = new File(filePath);
                // The model directory may not exist yet on a first download, so it is created
                // before the output stream opens.
                outputFile.getParentFile().mkdirs();

                // This value is -1 when the server sends no length. In that case the guard below
                // skips progress reporting but the file is still written.
                int completeFileSize = connection.getContentLength();
                InputStream inputStream = connection.getInputStream();
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(outputFile);
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    long totalBytes = 0;

                    UpdateDownloader.setProgressValue(this.thread.downloader, 0);

                    //data comes, writes to file
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        totalBytes += bytesRead;
                        if (completeFileSize > 0) {
                            // The multiplication happens in long before the division, so large
                            // files cannot overflow it. For example, 2048 of 8192 bytes gives 25.
                            int fileProgress = (int) (totalBytes * 100 / completeFileSize);
                            // notifyProgress ignores a value equal to the last one, so chunks that
                            // do not move the percentage send nothing.
                            UpdateDownloader.reportProgress(this.thread.downloader, fileProgress, thread.deviceName);
                        }

                        outputStream.write(buffer, 0, bytesRead);
                    }
                } finally {
                    // The nested finally makes sure the connection is disconnected even if closing
                    // a stream throws.
                    try {
                        inputStream.close();
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                }

                UpdateDownloader.finishDownload(this.thread.downloader, true, outputFile);

                if (outputFile.exists()) {
                    // Uses the static deviceName and version set by UpdateDownloader.start,
                    // writing the keys "UpdateFile_<device>_<version>" and
                    // "UpdateFile_Version_<device>".
                    UpdateDownloader.storeFilePathFor(this.thread.downloader, UpdateDownloader.deviceName, UpdateDownloader.version, outputFile);
                    UpdateDownloader.storeVersionFor(this.thread.downloader, UpdateDownloader.deviceName, UpdateDownloader.version);
                    // The record is keyed by the file name, the same key CcuUpdater and
                    // UpdateFiles.isFileValid later pass to getJsonValue to read "version".
                    AppPreferences.saveVersionModel((Context) UpdateDownloader.getContextRef(this.thread.downloader).get(),
                            outputFile.getName(), UpdateDownloader.version, UpdateDownloader.deviceName);

                    try {
                        JSONObject deviceNameObj = new JSONObject();
                        deviceNameObj.put("DeviceName", UpdateDownloader.deviceName);
                        MyApplication.eventManager.sendDeviceName(deviceNameObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                UpdateDownloader.finishDownload(this.thread.downloader, false, targetFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UpdateDownloader.finishDownload(this.thread.downloader, false, targetFile);
        }
    }
}
