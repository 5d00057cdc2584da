/*
 * Turns each status of a download task into a system notification. A Normal status only cancels
 * it. Any other status fills one builder, on a low-importance channel from Android O on: done,
 * with a tap target and auto-cancel, failed, or ongoing with a progress bar. The task's hashCode
 * is the notification id, so each status replaces that task's earlier notification.
 */
package com.ralbetra.browser.download

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.ralbetra.browser.App
import com.ralbetra.browser.ext.formatByte
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.manager.Normal
import zlc.season.rxdownload4.manager.Status
import zlc.season.rxdownload4.notification.NotificationCreator
import zlc.season.rxdownload4.task.Task

/**
 * One notification per task: progress while downloading; a finished one opens the file through
 * [OpenReceiver].
 */
class DownloadNotificationCreator : NotificationCreator {
    override fun create(task: Task, status: Status) {
        val context = App.instance
        val manager = NotificationManagerCompat.from(context)
        if (status is Normal) {
            manager.cancel(task.hashCode())
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists only updates its name, so this can run on
            // every status.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL, "Downloads", NotificationManager.IMPORTANCE_LOW)
            )
        }
        val progress = status.progress
        val builder = NotificationCompat.Builder(context, CHANNEL)
            .setContentTitle(task.saveName)
            .setOnlyAlertOnce(true)
        when (status) {
            is Completed -> builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentText("Download complete · ${progress.downloadSize.formatByte()}")
                .setContentIntent(OpenReceiver.getPendingIntent(context, task.url))
                .setAutoCancel(true)
            is Failed -> builder.setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentText("Download failed")
            else -> builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setOngoing(true)
                .setContentText(progress.downloadSize.formatByte())
                .setProgress(
                    100,
                    if (progress.totalSize > 0) (progress.downloadSize * 100 / progress.totalSize).toInt() else 0,
                    progress.totalSize <= 0
                )
        }
        try {
            manager.notify(task.hashCode(), builder.build())
        } catch (ignored: SecurityException) {
            // Notifications not allowed: the download goes on without one.
        }
    }

    private companion object {
        const val CHANNEL = "downloads"
    }
}
