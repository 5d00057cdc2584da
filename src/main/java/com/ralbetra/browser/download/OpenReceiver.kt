/*
 * Opens a downloaded file when a notification's PendingIntent fires. getPendingIntent sends the
 * file's url to this app alone, and register must run first so the receiver hears it. onReceive
 * turns the url into a file, opens it with File.open and clears the downloading badge.
 */
package com.ralbetra.browser.download

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.ralbetra.browser.ext.mimeType
import java.io.File
import zlc.season.rxdownload4.file

class OpenReceiver : BroadcastReceiver() {
    companion object {
        private const val action = "org.example.action.OPEN_FILE"

        /**
         * One instance is shared by every call to register.
         */
        private val receiver = OpenReceiver()

        fun register(context: Context) {
            @SuppressLint("UnSpecified")
            val filter = IntentFilter(action)
            try {
                // Not exported, so only broadcasts from this app arrive; a failed registration is
                // ignored.
                ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            } catch (ignored: Exception) {
            }
        }

        fun getPendingIntent(context: Context, url: String): PendingIntent {
            val i = Intent(action)
            i.putExtra("url", url)
            i.setPackage(context.packageName)
            // The url's hash is the request code, so each file keeps its own PendingIntent.
            return PendingIntent.getBroadcast(context, url.hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            action -> {
                // A broadcast without a url extra does nothing.
                val url = intent.getStringExtra("url") ?: return
                url.file().open(context)
                DownloadHandler.showDownloadingBadge.value = false
            }
        }
    }
}

fun File.open(context: Context) {
    // Hands the viewer a content URI under the package name plus ".provider" instead of a raw file
    // path.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", this)
    val openFile = Intent(Intent.ACTION_VIEW)
    openFile.setDataAndType(uri, mimeType)
    // Needed because the context may not be an activity, as in onReceive.
    openFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    try {
        // If no app can show the type, the exception is ignored and nothing opens.
        context.startActivity(openFile)
    } catch (e: Exception){
    }
}
