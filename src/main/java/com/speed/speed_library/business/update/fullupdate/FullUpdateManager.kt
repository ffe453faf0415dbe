/*
 * Shows the release notes in a dialog and, once the user confirms, queues the package download
 * with the system DownloadManager.
 */
package com.speed.speed_library.business.update.fullupdate

import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

/**
 * Full-package update: shows what the new version brings and downloads its package on request.
 */
object FullUpdateManager {

    fun startUpdate(activity: Activity, log: String, url: String, state: Int) {
        AlertDialog.Builder(activity)
            .setMessage(log)
            .setPositiveButton("Update") { _, _ -> download(activity, url) }
            .show()
    }

    private fun download(activity: Activity, url: String) {
        val uri = Uri.parse(url)
        // The file lands in the app's external Downloads folder under the URL's last path segment,
        // or update.apk when the URL has none; a notification stays after completion.
        val request = DownloadManager.Request(uri)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, uri.lastPathSegment ?: "update.apk")
        (activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}
