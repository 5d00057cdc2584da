package com.ralbetra.browser.ui.composable.download

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.ralbetra.browser.download.DownloadNotificationCreator
import com.ralbetra.browser.download.TSRecorder
import com.ralbetra.browser.persist.AppDatabase
import kotlinx.coroutines.flow.first
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.manager.Normal
import zlc.season.rxdownload4.manager.TaskManager
import zlc.season.rxdownload4.manager.delete
import zlc.season.rxdownload4.manager.manager
import zlc.season.rxdownload4.recorder.TaskEntity

/** Fills the list with the recorded tasks, in [DownloadTaskComparator]'s order. */
suspend fun SnapshotStateList<TaskEntity>.observeTasks() {
    val tasks = AppDatabase.getInstance().downloadDao().getAll()
        .sortedWith(DownloadTaskComparator())
    clear()
    addAll(tasks)
}

fun deleteTaskAndFile(task: TaskEntity) {
    task.task.manager(DownloadNotificationCreator(), TSRecorder()).delete()
}

fun LazyListScope.taskItems(list: SnapshotStateList<TaskEntity>) = TaskListContent(list)(this)

/** Opens the row's popup where it was pressed (the menu hangs below the 100 dp row). */
fun downloadLongPress(
    showPopup: MutableState<Boolean>,
    popupOffset: MutableState<DpOffset>,
    density: Density
): (Offset) -> Unit = { offset ->
    popupOffset.value = with(density) { DpOffset(offset.x.toDp(), offset.y.toDp() - 100.dp) }
    showPopup.value = true
}

/**
 * Waits for the task's next status and returns the row with it. A task this process never started
 * is not downloading any more (its process ended): it shows as failed.
 */
suspend fun downloadEffect(taskManager: TaskManager, data: TaskEntity): TaskEntity {
    val status = if (taskManager.status.value is Normal) Failed()
    else taskManager.status.first { it !== data.status }
    return data.copy(status = status, progress = status.progress)
}
