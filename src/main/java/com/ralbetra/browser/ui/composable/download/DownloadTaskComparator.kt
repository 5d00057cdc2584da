/*
 * Orders download tasks by giving each status a number and comparing them in ascending order:
 * statuses not listed, such as downloading, come first, then pending, paused and failed, and
 * completed tasks come last.
 */
package com.ralbetra.browser.ui.composable.download

import kotlin.comparisons.compareValues
import zlc.season.rxdownload4.file
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.manager.Paused
import zlc.season.rxdownload4.manager.Pending
import zlc.season.rxdownload4.recorder.TaskEntity

class DownloadTaskComparator : Comparator<TaskEntity> {
    override fun compare(first: TaskEntity, second: TaskEntity): Int {
        // Completed maps to the milliseconds since the file was last modified, which is normally
        // non-negative, so these tasks sort after all the negative constants. For example, files
        // modified 5 s and 60 s ago give 5000 and 60000, which puts the newer file first.
        val time0 = when (first.status) {
            // 完成时间
            is Completed -> System.currentTimeMillis() - first.task.file().lastModified()
            is Failed -> -1L
            is Paused -> -2L
            is Pending -> -3L
            else -> -4L
        }
        val time1 = when (second.status) {
            // 完成时间
            is Completed -> System.currentTimeMillis() - second.task.file().lastModified()
            is Failed -> -1L
            is Paused -> -2L
            is Pending -> -3L
            else -> -4L
        }

        return compareValues(time0, time1)
    }
}
