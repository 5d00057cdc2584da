// Stand-in for the download library zlc.season.rxdownload4 (not served): a task's notification.
package zlc.season.rxdownload4.notification

import zlc.season.rxdownload4.manager.Status
import zlc.season.rxdownload4.task.Task

interface NotificationCreator {
    /** Shows the notification of [task] for [status]; [Normal] removes it. */
    fun create(task: Task, status: Status)
}
