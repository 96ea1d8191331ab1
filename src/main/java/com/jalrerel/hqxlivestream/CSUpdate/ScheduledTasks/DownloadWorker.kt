/*
 * Downloads the newest release file of each product in the cached OTA catalog through Android's
 * DownloadManager, as a WorkManager job. doWork walks the catalog and hands each product that has
 * a release filename and version to the companion's enqueueDownload. enqueueDownload records the
 * download id and version in AppPreferences. It also starts a single background poller that posts
 * progress messages to CollapsibleSettingsFragment.progressHandler. The companion's executor field
 * is the shared state between enqueueDownload and the poller: while it is set, no second poller
 * starts, and the poller clears it when its download succeeds, fails or disappears.
 */
package com.jalrerel.hqxlivestream.CSUpdate.ScheduledTasks

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Message
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.media.AppPreferences
import app.settings.CollapsibleSettingsFragment
import app.update.data.ProductResponse
import app.update.data.Product
import app.update.data.ProductArrayElement
import app.updater.UpdateFiles
import bluetooth.model.ProductModel
import capabilities.Capabilities
import app.network.NetworkRouter
import kotlinx.serialization.json.Json
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class DownloadWorker(private val appContext: Context, params: WorkerParameters) :
        CoroutineWorker(appContext, params) {

    /**
     * Parses the cached OTA catalog and returns the products of its first entry, or null when
     * nothing is cached or the data cannot be parsed.
     */
    private fun loadMonitorList(): List<Product>? {
        val data: String = AppPreferences.getLatestOTA(applicationContext)
        // "{}" counts as an empty cache; UpdateCheckWorker.hasUpdates treats it the same way.
        if (data != null && data != "{}") {
            try {
                // Unknown keys are ignored, so catalog fields that the data classes lack do not
                // make the parse fail.
                val json = Json {
                    ignoreUnknownKeys = true
                    isLenient = true
                    encodeDefaults = true
                }

                // The catalog must hold an array whose first element carries the product list;
                // products of any later element are not read.
                val gen1Data = json.decodeFromString(ProductResponse.Serializer.INSTANCE, data)
                @Suppress("UNCHECKED_CAST")
                return (gen1Data.getArray().get(0) as ProductArrayElement).getProducts() as List<Product>
            } catch (e: Exception) {
                // Any failure, including an empty array at get(0), is printed and ends in null,
                // which makes doWork fail.
                e.printStackTrace()
            }
        }
        return null
    }

    override suspend fun doWork(): Result {
        // Without a network the job fails before reading the catalog.
        if (!NetworkRouter.isNetworkConnected(applicationContext)) {
            return Result.failure()
        }
        val loadedData = loadMonitorList()
        if (loadedData == null) {
            return Result.failure()
        }
        // Products are handled one by one, and skipping one does not stop the rest.
        for (monitor in loadedData) {
            val displayName = monitor.getFullTitle()
            // parseModel gives UNKNOWN for a title it doesn't know rather than throwing, so such a
            // product goes on with model UNKNOWN.
            val model: ProductModel? =
                    try {
                        ProductModel.parseModel(displayName)
                    } catch (_: IllegalArgumentException) {
                        android.util.Log.e("DownloadWorker", "Invalid monitor name $displayName")
                        continue
                    }
            // The model's string form goes to enqueueDownload, which parses it back with
            // parseModel and writes it into the download description.
            val modelAttrKey = model.toString()
            val latestRelease = monitor.getLatestAvailableRelease()
            val version = latestRelease?.getVerNum()
            val filename = latestRelease?.getFilename()
            // The base site and the filename are joined directly, with no separator added between
            // them.
            val downloadUrl = latestRelease?.getBasesite() + filename
            // The DownloadManager id that enqueueDownload saved for this filename; 0 means no
            // download has been recorded.
            var deviceId = AppPreferences.getDeviceId(appContext, filename)
            // Products without a release filename or version are skipped.
            if (model != null && filename != null && version != null) {
                val filePath = UpdateFiles.Companion.getUpdateFilePath(applicationContext, model, filename)
                val targetFile = File(filePath)
                val dirFile = targetFile.parentFile
                if (dirFile != null) {
                    dirFile.mkdirs()
                }
                // This check covers the whole app rather than this product, so while it returns
                // true no product is downloaded.
                val alreadyUpToDate = Capabilities.isUpToDate(applicationContext)

                // For example, if id 42 is recorded but the file is missing, the product is handed
                // on again; enqueueDownload then declines if download 42 is still pending, paused
                // or failed.
                if ((deviceId == 0L || !targetFile.exists()) && !alreadyUpToDate
                ) { // 0 deviceID means the file isn't downloaded
                    DownloadHelper.enqueueDownload(
                            applicationContext,
                            downloadUrl!!,
                            filename,
                            modelAttrKey,
                            version
                    )
                }
            }
        }

        // Success is returned even when nothing was enqueued.
        return Result.success()
    }

    /**
     * Being the companion, its members are called on the class, e.g.
     * DownloadWorker.enqueueDownload from UpdateCheckWorker's flow.
     */
    companion object DownloadHelper {

        /**
         * Non-null only while a poller is running; pollProgress resets it to null when its loop
         * ends.
         */
        var executor: ExecutorService? = null

        /** Returns the DownloadManager status of the given download, or -1 if it is unknown. */
        private fun getDownloadStatus(context: Context, id: Long): Int {
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val query = DownloadManager.Query().setFilterById(id)
            val cursor = downloadManager.query(query)
            // The id filter yields at most one row.
            if (cursor.moveToFirst()) {
                val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                cursor.close()
                return status
            }
            cursor.close()
            // -1 is not a DownloadManager status, so it matches none of the statuses
            // enqueueDownload tests for.
            return -1
        }
        /** Starts polling download progress for notifications */
        private fun startProgressPolling(downloadManager: DownloadManager, downloadId: Long) {
            if (executor != null) return // Already polling
            // The pool has one thread, and it runs the single poll loop.
            executor = Executors.newFixedThreadPool(1)
            val e = executor
            e?.execute { pollProgress(downloadManager, downloadId) }
        }
        /** Polls download progress and reports it to CollapsibleSettingsFragment via progressHandler */
        private fun pollProgress(downloadManager: DownloadManager, downloadId: Long) {
            // Stays empty until a running or successful row is seen; a failed download reports the
            // last name and progress that were seen.
            var modelName = ""
            var isFinished = false
            var progress = 0
            // The loop ends on STATUS_SUCCESSFUL, STATUS_FAILED or when the download no longer
            // exists. Other statuses keep querying.
            while (!isFinished) {
                val query = DownloadManager.Query().setFilterById(downloadId)
                val cursor = downloadManager.query(query)

                // A row that no longer exists, e.g. a removed download, ends the loop just as
                // success or failure does.
                if (cursor.moveToFirst()) {
                    val statusCol = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    val indexDesc = cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)
                    val sizeCol = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                    val soFarCol = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)

                    val status = cursor.getInt(statusCol)
                    val description: String = cursor.getString(indexDesc)

                    when (status) {
                        DownloadManager.STATUS_RUNNING -> {
                            // The description was set by enqueueDownload as "model version", so
                            // dropping the last word leaves the model name.
                            modelName = trimModelName(description)
                            val total = cursor.getLong(sizeCol)
                            // DownloadManager reports -1 while the size is unknown; the guard
                            // keeps the previous progress and avoids dividing by zero.
                            if (total > 0) {
                                val current = cursor.getLong(soFarCol)
                                // Multiplying before dividing keeps whole percents: 3,000,000 of
                                // 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
                                progress = (current * 100 / total).toInt()
                            }
                        }
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            modelName = trimModelName(description)
                            progress = 100
                            isFinished = true
                            // shutdown does not interrupt the running task; the loop ends through
                            // isFinished, and clearing the field lets the next enqueue start a new
                            // poller.
                            executor?.shutdown()
                            executor = null
                            // Drops queued progress messages, so the 100 sent below arrives after
                            // them rather than behind stale values.
                            CollapsibleSettingsFragment.progressHandler?.removeCallbacksAndMessages(null)
                        }
                        DownloadManager.STATUS_FAILED -> {
                            isFinished = true
                            executor?.shutdown()
                            executor = null
                        }
                    }

                    // Send update to progressHandler
                    val message = Message.obtain().apply {
                        // what = 1 marks a progress message; arg1 carries the percent and the
                        // bundle's "model" key carries the name.
                        what = 1
                        arg1 = progress
                        val bundle = Bundle()
                        bundle.putString("model", modelName)
                        data = bundle
                    }
                    // When no handler is set, the message is not sent.
                    CollapsibleSettingsFragment.progressHandler?.sendMessage(message)

                    cursor.close()
                } else {
                    cursor.close()
                    isFinished = true
                    executor?.shutdown()
                    executor = null
                }
            }
        }

        /**
         * Enqueues a DownloadManager download of fileUrl into the update download path, unless the
         * file already exists or its recorded download is pending, paused or failed. Stores the
         * download id and version in the preferences and returns the id, or 0 if nothing was
         * enqueued.
         */
        fun enqueueDownload(
                context: Context,
                fileUrl: String,
                fileName: String,
                modelName: String,
                latestVersion: String
        ): Long {

            val androidDownloadManager =
                    context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // modelName is the string form that doWork built from ProductModel, turned back into
            // the model for the path lookup.
            val model = ProductModel.parseModel(modelName)

            val filePath = UpdateFiles.Companion.getUpdateFilePath(context, model, fileName)
            val targetFile = File(filePath)
            // The existence check uses the update file path, while the download is written to
            // getDownloadPath, a separate lookup.
            if (targetFile.exists()) {
                return 0L
            }
            val deviceId = AppPreferences.getDeviceId(context, fileName)
            if (deviceId != 0L) {
                // Only pending, paused and failed block a new download; any other status,
                // including -1 for an id DownloadManager no longer knows, lets a new one be
                // enqueued.
                if (getDownloadStatus(context, deviceId) == DownloadManager.STATUS_PENDING ||
                                getDownloadStatus(context, deviceId) == DownloadManager.STATUS_PAUSED ||
                                getDownloadStatus(context, deviceId) == DownloadManager.STATUS_FAILED
                ) {
                    return 0L
                }
            }

            val uri: Uri = Uri.parse(fileUrl)
            val request = DownloadManager.Request(uri)
            // An empty download path means nothing is enqueued and 0 is returned.
            if (UpdateFiles.Companion.getDownloadPath(context, fileName) != "") {
                val targetPath = UpdateFiles.Companion.getDownloadPath(context, fileName)
                request.setDestinationUri(Uri.fromFile(File(targetPath)))
                // trimModelName reverses this format: "Model X 2.1" becomes "Model X" for the
                // progress messages.
                request.setDescription("$modelName $latestVersion")
                request.setAllowedOverMetered(true)
                val requestID = androidDownloadManager.enqueue(request)
                // Polling starts right after enqueue; if a poller is already running, this call
                // starts none.
                startProgressPolling(androidDownloadManager, requestID)
                // Saved under the filename, where doWork and later calls here read it back.
                AppPreferences.saveDeviceId(context, fileName, requestID)
                AppPreferences.saveVersionModel(context, targetFile.name, latestVersion, modelName)
                return requestID
            }
            return 0L
        }

        /**
         * Needs a description of at least two space-separated words. Trace: "Model X 2.1" splits
         * into three parts, the first two are joined with trailing spaces into "Model X ", and the
         * last space is cut off.
         */
        fun trimModelName(desc: String): String {
            val parts = desc.split(" ")
            var outString = ""
            for (i in 0 until parts.size - 1) {
                outString += "${parts[i]} "
            }
            outString = outString.substring(0, outString.length - 1)
            return outString
        }

        /**
         * Queries every download with no filter and looks only at the first row; it returns true
         * only when that row's status is STATUS_RUNNING.
         */
        fun hasCompletedDownload(context: Context): Boolean {
            val download_manager =
                    context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val if_down_compl_query = DownloadManager.Query()
            val cursor = download_manager.query(if_down_compl_query)
            if (cursor.moveToFirst()) {
                val status_id = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                if (status_id > 0 &&
                                cursor.getInt(status_id) == DownloadManager.STATUS_RUNNING
                ) {
                    cursor.close()
                    return true
                }
            }
            cursor.close()
            return false
        }
    }
}
