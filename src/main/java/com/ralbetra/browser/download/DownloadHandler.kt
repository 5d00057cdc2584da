package com.ralbetra.browser.download

import android.webkit.DownloadListener
import android.webkit.URLUtil
import androidx.compose.runtime.mutableStateOf
import com.ralbetra.browser.ext.ioScope
import com.ralbetra.browser.persist.AppDatabase
import kotlinx.coroutines.launch
import zlc.season.rxdownload4.manager.Downloading
import zlc.season.rxdownload4.manager.Pending
import zlc.season.rxdownload4.manager.manager
import zlc.season.rxdownload4.task.Task

/**
 * Starts the downloads that pages ask for (the tabs' WebView download listener).
 */
object DownloadHandler : DownloadListener {
    /** Set when a download starts; the downloads page and opening a finished file clear it. */
    val showDownloadingBadge = mutableStateOf(false)

    override fun onDownloadStart(
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        val task = Task(url, URLUtil.guessFileName(url, contentDisposition, mimetype))
        val manager = task.manager(DownloadNotificationCreator(), TSRecorder())
        val status = manager.status.value
        if (status is Pending || status is Downloading) return
        showDownloadingBadge.value = true
        ioScope.launch {
            // The row of an earlier download of this url goes first: the insert does not overwrite.
            val dao = AppDatabase.getInstance().downloadDao()
            dao.get(intArrayOf(task.hashCode())).forEach { dao.delete(it) }
            manager.start()
        }
    }
}
