/*
 * Draws one row of the download list for each recorded task, in three forms: finished, failed and
 * running. Each public item builds a status line and hands it to TaskItem. TaskItem shows the
 * saved file name on one line and the status below it, then any extra content such as a progress
 * bar.
 */
package com.ralbetra.browser.ui.composable.download

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ralbetra.browser.ext.formatByte
import com.ralbetra.browser.ext.toDateString
import zlc.season.rxdownload4.file
import zlc.season.rxdownload4.recorder.TaskEntity

@Composable
private fun TaskItem(data: TaskEntity, state: String, color: Color = Color.Unspecified, content: @Composable () -> Unit = {}) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Text(text = data.task.saveName, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(text = state, color = color, style = MaterialTheme.typography.bodySmall)
        content()
    }
}

@Composable
fun CompletedItem(data: TaskEntity) {
    // Size and time come from the file on disk when the row is composed, not from the task record.
    val file = data.task.file()
    TaskItem(data, "${file.length().formatByte()} · ${file.lastModified().toDateString()}")
}

@Composable
fun ErrorItem(data: TaskEntity) {
    TaskItem(data, "Download failed", MaterialTheme.colorScheme.error)
}

@Composable
fun DownloadingItem(data: TaskEntity) {
    val progress = data.progress
    val total = progress.totalSize
    // A total of zero or less means the size is unknown: the text shows only the bytes so far and
    // the bar is indeterminate. For example, 512 of 2048 bytes fills the bar to 0.25.
    TaskItem(
        data,
        if (total > 0) "${progress.downloadSize.formatByte()} / ${total.formatByte()}"
        else "Downloading ${progress.downloadSize.formatByte()}"
    ) {
        val modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
        if (total > 0) LinearProgressIndicator(
            progress = { progress.downloadSize.toFloat() / total },
            modifier = modifier
        )
        else LinearProgressIndicator(modifier = modifier)
    }
}
