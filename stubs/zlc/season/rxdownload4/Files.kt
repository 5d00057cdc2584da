// Stand-in for the download library zlc.season.rxdownload4 (not served): its file helpers.
package zlc.season.rxdownload4

import java.io.File
import zlc.season.rxdownload4.manager.TaskManager
import zlc.season.rxdownload4.task.Task

/** Where a download of this url is saved: the task known for it, else its default name. */
fun String.file(): File = (TaskManager.knownTask(this) ?: Task(this)).file()

fun Task.file(): File = File(savePath, saveName)
