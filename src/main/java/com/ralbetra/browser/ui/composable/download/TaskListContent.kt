/*
 * Renders each download task as a lazy list row with status-specific content and a long-press
 * menu. The class is itself a function over LazyListScope, so it can be passed wherever a lazy
 * list content lambda is expected. For tasks neither completed nor failed, an effect runs
 * downloadEffect on the task's manager and writes the returned entity back into the shared list at
 * the row's index, which recomposes that row. The menu copies the task URL or deletes the task
 * from both its manager and the list.
 */
package com.ralbetra.browser.ui.composable.download

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.ralbetra.browser.download.DownloadNotificationCreator
import com.ralbetra.browser.download.TSRecorder
import com.ralbetra.browser.ext.longPress
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.manager.delete
import zlc.season.rxdownload4.manager.manager
import zlc.season.rxdownload4.recorder.TaskEntity

class TaskListContent(private val tasks: SnapshotStateList<TaskEntity>) :
    (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.itemsIndexed(tasks) { index, data ->
            val showPopup = remember { mutableStateOf(false) }
            val popupOffset = remember { mutableStateOf(DpOffset.Zero) }
            // Built on every recomposition of the row, each time with a new notification creator
            // and recorder.
            val taskManager = data.task.manager(
                notificationCreator = DownloadNotificationCreator(),
                recorder = TSRecorder()
            )
            val clipboardManager = LocalClipboardManager.current
            val localDensity = LocalDensity.current
            // Keys are the two remembered states plus density, so the handler is rebuilt only when
            // density changes.
            val onLongPress = remember(showPopup, popupOffset, localDensity) {
                downloadLongPress(showPopup, popupOffset, localDensity)
            }
            Box(
                modifier = Modifier
                    .longPress(onLongPress)
                    .height(100.dp),
                contentAlignment = Alignment.TopStart
            ) {
                when (data.status) {
                    is Completed -> CompletedItem(data)
                    is Failed -> ErrorItem(data)
                    else -> {
                        // Keyed on the entity, so each new entity written back restarts the
                        // effect; once the status becomes Completed or Failed, this branch leaves
                        // composition and the effect is cancelled.
                        LaunchedEffect(data) {
                            tasks[index] = downloadEffect(taskManager, data)
                        }
                        DownloadingItem(data)
                    }
                }
            }
            DropdownMenu(
                expanded = showPopup.value,
                onDismissRequest = { showPopup.value = false },
                offset = popupOffset.value,
            ) {
                DropdownMenuItem(
                    text = { Text("Copy URL") },
                    onClick = {
                        clipboardManager.setText(AnnotatedString(data.task.url))
                        showPopup.value = false
                    },
                )
                DropdownMenuItem(
                    text = { Text("Delete task") },
                    onClick = {
                        taskManager.delete()
                        tasks.removeAll { it.id == data.id }
                        showPopup.value = false
                    },
                )
            }
        }
    }
}
