@file:JvmName("TSRecorderKt")

package com.ralbetra.browser.download

import zlc.season.rxdownload4.manager.Normal
import zlc.season.rxdownload4.manager.Status
import zlc.season.rxdownload4.recorder.TaskEntity
import zlc.season.rxdownload4.task.Task

/**
 * Row id is the task's hashCode(), so equal tasks always map to the same row.
 */
fun Task.map(status: Status = Normal()): TaskEntity =
	TaskEntity(hashCode(), this, status, status.progress)
