// Stand-in for the download library zlc.season.rxdownload4 (not served): runs one task's download
// with OkHttp on a background thread, tells its status to a flow, the notification and the recorder.
package zlc.season.rxdownload4.manager

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import zlc.season.rxdownload4.Progress
import zlc.season.rxdownload4.file
import zlc.season.rxdownload4.notification.NotificationCreator
import zlc.season.rxdownload4.task.Task

class TaskManager private constructor(
    val task: Task,
    private val notificationCreator: NotificationCreator,
    internal val recorder: TaskRecorder
) {
    private val state = MutableStateFlow<Status>(Normal())

    /** The latest status, a new object on every change; [Normal] until started in this process. */
    val status: StateFlow<Status> get() = state

    private var run = 0
    private var call: Call? = null

    /** Records the task and downloads it; does nothing while it is pending or downloading. */
    @Synchronized
    fun start() {
        if (state.value is Pending || state.value is Downloading) return
        val id = ++run
        recorder.insert(task)
        emit(id, Pending(), Progress())
        thread(isDaemon = true, name = "download") { download(id) }
    }

    private fun download(id: Int) {
        val file = task.file()
        var size = 0L
        try {
            val current = synchronized(this) {
                if (id != run) return
                client.newCall(Request.Builder().url(task.url).build()).also { call = it }
            }
            current.execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                val body = response.body ?: throw IOException("no body")
                val total = body.contentLength()
                file.parentFile?.mkdirs()
                emit(id, Downloading(), Progress(0, total))
                var shown = System.currentTimeMillis()
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            size += n
                            if (System.currentTimeMillis() - shown >= 300) {
                                shown = System.currentTimeMillis()
                                emit(id, Downloading(), Progress(size, total))
                            }
                        }
                    }
                }
            }
            finish(id, Completed(), Progress(size, size))
        } catch (e: Exception) {
            if (finish(id, Failed(), Progress(size, -1))) file.delete()
        }
    }

    /** False when the run was deleted or replaced meanwhile. */
    @Synchronized
    private fun emit(id: Int, status: Status, progress: Progress): Boolean {
        if (id != run) return false
        status.progress = progress
        state.value = status
        notificationCreator.create(task, status)
        return true
    }

    private fun finish(id: Int, status: Status, progress: Progress): Boolean =
        emit(id, status, progress).also { if (it) recorder.update(task, status) }

    /** Stops a running download; the status goes back to [Normal]. */
    @Synchronized
    internal fun stop() {
        call?.cancel()
        emit(++run, Normal(), Progress())
    }

    companion object {
        private val client = OkHttpClient()
        private val managers = ConcurrentHashMap<Task, TaskManager>()

        internal fun of(task: Task, creator: NotificationCreator, recorder: TaskRecorder) =
            managers.computeIfAbsent(task) { TaskManager(task, creator, recorder) }

        internal fun knownTask(url: String): Task? = managers[Task(url)]?.task
    }
}

/** One manager per task (url) in this process: later calls get the first one. */
fun Task.manager(notificationCreator: NotificationCreator, recorder: TaskRecorder): TaskManager =
    TaskManager.of(this, notificationCreator, recorder)

/** Stops the task, deletes its file and its record. */
fun TaskManager.delete() {
    stop()
    task.file().delete()
    recorder.delete(task)
}
