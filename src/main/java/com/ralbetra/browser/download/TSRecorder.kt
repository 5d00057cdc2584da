/*
 * Records rxdownload4 download-task changes in the app database through its download DAO. Each
 * callback launches its write on ioScope and returns without waiting for the write to finish.
 */
package com.ralbetra.browser.download

import com.ralbetra.browser.ext.ioScope
import com.ralbetra.browser.persist.AppDatabase
import kotlinx.coroutines.launch
import zlc.season.rxdownload4.manager.Normal
import zlc.season.rxdownload4.manager.Status
import zlc.season.rxdownload4.manager.TaskRecorder
import zlc.season.rxdownload4.recorder.TaskEntity
import zlc.season.rxdownload4.task.Task

@Suppress("unused")
class TSRecorder : TaskRecorder {
    override fun delete(task: Task) {
        ioScope.launch {
            AppDatabase.getInstance()
                .downloadDao()
                .delete(task.map())
        }
    }

    override fun insert(task: Task) {
        ioScope.launch {
            AppDatabase.getInstance()
                .downloadDao()
                .insert(task.map())
        }
    }

    override fun update(task: Task, status: Status) {
        ioScope.launch {
            AppDatabase.getInstance()
                .downloadDao()
                .update(task.map(status))
        }
    }
}

/**
 * The entity key is the task's hashCode(), so delete, insert and update reach the same row only
 * while that hash stays stable. Insert and delete use the default Normal() status, and update
 * stores the given status with its progress.
 */
fun Task.map(status: Status = Normal()): TaskEntity =
    TaskEntity(hashCode(), this, status, status.progress)
