/*
 * Checks the server catalog for newer releases, caches it, and on finding one notifies the user
 * and schedules DownloadWorker. doWork fetches the products, then hasUpdates compares them with
 * the catalog stored by the previous run. That order matters, because setLatestOTA then overwrites
 * the stored catalog with the new one, which DownloadWorker later reads. When an update is found,
 * the notification appears only if the last connected device runs an older version than its
 * matching product. The download is queued according to the auto-download setting, and every exit
 * after the fetch records the check with ConnectionWatcher.
 */
package com.jalrerel.hqxlivestream.CSUpdate.ScheduledTasks

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.jalrerel.hqxlivestream.R
import com.jalrerel.hqxlivestream.settings.CollapsibleSettingsActivity
import app.account.EmailSubmitter
import app.media.AppPreferences
import app.ui.SseVersion
import app.update.data.Product
import app.updater.SuruRepository
import bluetooth.model.ProductModel
import api.request.CatalogClient
import connection.ConnectionWatcher
import org.json.JSONException
import org.json.JSONObject

class UpdateCheckWorker(private val appContext: Context, params: WorkerParameters) :
        CoroutineWorker(appContext, params) {

    /**
     * A fixed id, so a later notification replaces the earlier one instead of stacking.
     */
    private val notification_id = 888
    /**
     * Besides returning products, the client keeps the raw catalog in its catalog property, and
     * that is what doWork caches.
     */
    private val catalogClient = CatalogClient(applicationContext, SuruRepository())

    override suspend fun doWork(): Result {
        val token = AppPreferences.getToken(appContext)
        val androidID = EmailSubmitter.getAndroidId(appContext)

        // null means the fetch failed; no catalog is stored in that case.
        val products = catalogClient.fetchProducts(token, androidID)
        if (products == null) {
            ConnectionWatcher.recordCheck(applicationContext)
            return Result.failure()
        }
        val updated = hasUpdates(products)
        // Stored once compared, for the next check, DownloadWorker and the settings' update list.
        AppPreferences.setLatestOTA(appContext, catalogClient.catalog)
        // Finding nothing newer is reported as failure even though the check itself completed.
        if (!updated) {
            ConnectionWatcher.recordCheck(applicationContext)
            return Result.failure()
        }
        notifyIfOutdated(collectMatchingMonitors(products))
        enqueueDownload()
        ConnectionWatcher.recordCheck(applicationContext)
        return Result.success()
    }

    /**
     * Maps each model name in the saved device list to the first catalog product that matches it;
     * a product matching two saved names is added twice.
     */
    private fun collectMatchingMonitors(products: List<Product>): ArrayList<Product> {
        val matchedMonitors = ArrayList<Product>()
        @Suppress("UNCHECKED_CAST")
        val deviceList: Set<String> = AppPreferences.getDeviceList(appContext) as Set<String>
        // An empty device list yields no products, so notifyIfOutdated finds nothing to compare.
        if (deviceList.isEmpty()) return matchedMonitors
        for (modelName in deviceList) {
            try {
                val match = findMonitorByName(products, modelName)
                if (match != null) {
                    matchedMonitors.add(match)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return matchedMonitors
    }

    /**
     * Linear search that returns the first product whose title matchesModel accepts, or null when
     * none does.
     */
    private fun findMonitorByName(products: List<Product>, monitorName: String): Product? {
        try {
            for (i in products.indices) {
                val product = products[i]
                if (ProductModel.matchesModel(product.getFullTitle(), monitorName)) return product
            }
            return null
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Walks the previously cached catalog (array[0].products) and returns true at the first cached
     * product whose fetched counterpart has a release version comparing greater than the cached
     * ver_num.
     */
    private fun hasUpdates(products: List<Product>): Boolean {
        try {
            val result = AppPreferences.getLatestOTA(applicationContext)
            // With no earlier catalog, the fetch counts as an update, so the first run goes on to
            // notify and download.
            if (result != "{}") {
                val json_obj = JSONObject(result)
                val gen1JSONArr = json_obj.getJSONArray("array")
                val gen1Obj = gen1JSONArr.getJSONObject(0)
                val monitors = gen1Obj.getJSONArray("products")
                for (i in 0 until monitors.length()) {
                    val monitorObj = monitors.getJSONObject(i)
                    val modelName = monitorObj.getString("full_title")
                    // Cached products missing from the new catalog are skipped.
                    val matchedMonitor = findMonitorByName(products, modelName) ?: continue
                    val dataObject = monitorObj.getJSONObject("latest_public_release")
                    val v = dataObject.getString("ver_num")
                    val latestVersion = matchedMonitor.getLatestAvailableRelease()?.getVerNum()
                    if (SseVersion.compareVersions(latestVersion, v) > 0) {
                        return true
                    }
                }
                return false
            } else {
                return true
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return false
    }

    private fun notifyIfOutdated(monitors: List<Product>) {
        // Only the first entry of the last-connected list is examined.
        val cm = AppPreferences.getLastConnectedArray(applicationContext)
        val dataStr = cm.getJSONObject(0).toString()
        // "{}" means no device has been recorded, so there is nothing to compare.
        if (dataStr == "{}") return
        try {
            // The device's info reply as InfoCommand stores it.
            val dataObj = JSONObject(dataStr).getJSONObject("data")
            val monitorName = dataObj.getString("hardware")
            for (i in monitors.indices) {
                val monitor = monitors[i]
                val latestVersion = monitor.getLatestAvailableRelease()?.getVerNum()
                // The hardware name is matched case-insensitively, and only the first matching
                // product decides; the method returns after it whether or not it notifies.
                if (monitorName.equals(monitor.getFullTitle(), true)) {
                    val current = dataObj.getJSONObject("versions").getJSONObject("running").getString("tag")
                    // A negative comparison means the running tag is older than the latest
                    // release.
                    if (SseVersion.compareVersions(current, latestVersion) < 0) {
                        showUpdateNotification()
                    }
                    return
                }
            }
        } catch (e: JSONException) {
            // Missing keys such as "versions" or "running" throw here and end the check without a
            // notification.
            e.printStackTrace()
        }
    }

    /**
     * Has DownloadWorker download the releases unless the download setting (download_settings:
     * automatically, Wi-Fi only, never) says never; Wi-Fi only waits for an unmetered network.
     */
    private fun enqueueDownload() {
        val setting = AppPreferences.getAutoDownload(appContext)
        // 2 means never, so no work is queued.
        if (setting == 2) return
        val constraints = Constraints.Builder()
        // Any value other than 1 or 2 adds no network constraint.
        if (setting == 1) constraints.setRequiredNetworkType(NetworkType.UNMETERED)
        // Each call queues a new one-time request, so repeated checks can queue several
        // DownloadWorkers; DownloadWorker's file and id checks keep them from downloading a file
        // twice.
        WorkManager.getInstance(appContext).enqueue(
                OneTimeWorkRequest.Builder(DownloadWorker::class.java).setConstraints(constraints.build()).build())
    }

    private fun showUpdateNotification() {
        val msg = StringBuilder()

        val intent = Intent(applicationContext, CollapsibleSettingsActivity::class.java)
        // Android 12 and later require an explicit mutability flag on a PendingIntent.
        var flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // The back stack comes from the activity's declared parents, so pressing back leaves the
        // settings screen the usual way.
        val pendingIntent =
                TaskStackBuilder.create(applicationContext)
                        .addNextIntentWithParentStack(intent)
                        .getPendingIntent(0, flags)
        // On Android 8 and later, the notification is shown only if channel "888" has been
        // created.
        val mBuilder = NotificationCompat.Builder(applicationContext, "888")
        mBuilder.setContentIntent(pendingIntent)
        mBuilder.setSmallIcon(R.mipmap.hqx_logo_circle)
        val title = "Update Available"
        mBuilder.setContentTitle(title)
        val updateNotif = applicationContext.getString(R.string.min_ota_version_message)
        // msg is never appended to, so the expanded text is the message followed by a space.
        val fullString = "$updateNotif $msg" // Concatenate message
        mBuilder.setContentText(updateNotif)
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        val bigTextStyle = NotificationCompat.BigTextStyle().bigText(fullString)
        mBuilder.setStyle(bigTextStyle)
        val notificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = mBuilder.build()
        notificationManager.notify(notification_id, notification)
    }

    companion object
}
