/*
 * Robolectric tests of the download flow against a local HttpServer. A started download must end
 * as a Completed row with its file saved and a notification whose tap opens the file. A 500
 * response must end as Failed with no file. Statuses must round-trip through the DAO, and the list
 * comparator must order tasks. The top-level fileServer(), waitFor() and rows() are also used by
 * DownloadPageTest. waitFor() idles the main looper between polls so that main-thread callbacks
 * run while the test waits.
 */
package com.ralbetra.browser.download

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ralbetra.browser.App
import com.ralbetra.browser.persist.AppDatabase
import com.ralbetra.browser.ui.composable.download.DownloadTaskComparator
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import zlc.season.rxdownload4.Progress
import zlc.season.rxdownload4.file
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Downloading
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.manager.Paused
import zlc.season.rxdownload4.manager.Pending
import zlc.season.rxdownload4.manager.Status
import zlc.season.rxdownload4.recorder.TaskEntity
import zlc.season.rxdownload4.task.Task

/** Serves /get (a small text with a file name), /slow (waits before the body) and /broken (500). */
fun fileServer(): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    // One context at / serves every path. Only /broken and /slow are treated differently; any
    // other path gets the normal body.
    createContext("/") { ex ->
        val body = "hello downloads".toByteArray()
        // A length of -1 sends the 500 status with no body.
        if (ex.requestURI.path == "/broken") ex.sendResponseHeaders(500, -1)
        else {
            ex.responseHeaders.add("Content-Disposition", "attachment; filename=\"notes.txt\"")
            ex.sendResponseHeaders(200, body.size.toLong())
            // One byte is written and flushed before the pause, so the client sees the transfer
            // start well before it ends.
            ex.responseBody.write(body, 0, 1)
            ex.responseBody.flush()
            // Gives the recorder's insert time to land before the task finishes.
            Thread.sleep(if (ex.requestURI.path == "/slow") 4000 else 300)
            // The other 14 bytes follow, completing the 15-byte length declared in the headers.
            ex.responseBody.write(body, 1, body.size - 1)
        }
        // close() ends the exchange in both branches.
        ex.close()
    }
    // Port 0 lets the system pick a free port, which the tests later read from server.address.
    start()
}

fun waitFor(what: String, condition: () -> Boolean) {
    // 200 rounds with a 50 ms sleep each give about 10 seconds of waiting before the
    // AssertionError.
    repeat(200) {
        // The main looper is idled at the start of each round, so posted callbacks run before the
        // condition is checked.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(50)
    }
    throw AssertionError("timed out waiting for $what")
}

/**
 * Reads every download row, blocking the caller until the read completes.
 */
fun rows(): List<TaskEntity> = runBlocking { AppDatabase.getInstance().downloadDao().getAll() }

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private lateinit var server: HttpServer
    /**
     * Builds each test URL on this server's ephemeral port.
     */
    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    @Before
    fun start() {
        server = fileServer()
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun pageDownloadIsRecordedNotifiedSavedAndOpens() {
        val url = url("/get?id=1")
        // 15 is the declared length of the served body.
        DownloadHandler.onDownloadStart(url, null, "attachment; filename=\"notes.txt\"", "text/plain", 15)
        // The badge turns on as soon as a download starts.
        assertTrue(DownloadHandler.showDownloadingBadge.value)

        waitFor("the completed row") { rows().any { it.task.url == url && it.status is Completed } }
        // The saved path is derived from the URL. The Content-Disposition name makes the file
        // notes.txt, inside a folder named Download.
        val file = url.file()
        assertEquals("notes.txt", file.name)
        assertEquals("hello downloads", file.readText())
        assertEquals("Download", file.parentFile!!.name)

        val app = ApplicationProvider.getApplicationContext<App>()
        val nm = app.getSystemService(NotificationManager::class.java)!!
        // The notification id is the Task's hashCode, which is the same value the DAO uses as the
        // row id.
        val shown = nm.activeNotifications.single { it.id == Task(url).hashCode() }.notification
        // A second pending intent for another URL is created, so the check below shows that the
        // first notification still carries its own url extra.
        OpenReceiver.getPendingIntent(app, url("/get?id=2"))  // a later download's notification
        assertEquals(url, shadowOf(shown.contentIntent).savedIntent.getStringExtra("url"))
        shown.contentIntent.send()
        // The badge turning off is the sign that the open handling has run.
        waitFor("the file to open") { !DownloadHandler.showDownloadingBadge.value }
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The file is handed out as a content URI under the app's provider, not as a file path.
        assertEquals("content://com.ralbetra.browser.provider/external/Download/notes.txt", opened.data.toString())
    }

    @Test
    fun failingServerEndsInFailed() {
        val url = url("/broken")
        DownloadHandler.onDownloadStart(url, null, null, null, -1)
        waitFor("the failed row") { rows().any { it.task.url == url && it.status is Failed } }
        // A failed download leaves no file at its path.
        assertFalse(url.file().exists())
    }

    @Test
    fun statusMapsIntoTheActualColumn() {
        // Progress(15, 15) is set to check that progress is stored and read back along with the
        // status.
        val done = Completed().apply { progress = Progress(15, 15) }
        val entity = Task("http://127.0.0.1/a.txt").map(done)
        val dao = AppDatabase.getInstance().downloadDao()
        runBlocking {
            dao.insert(entity)
            dao.insert(Task("http://127.0.0.1/b.txt").map(Failed()))
            // Of the two rows inserted here, Completed matches a.txt and Pending matches neither,
            // so only a.txt's id comes back.
            val found = dao.getAllWithStatus(arrayOf<Status>(Completed(), Pending()))
            assertEquals(listOf(entity.id), found.map { it.id })
            assertTrue(found[0].status is Completed)
            assertEquals(Progress(15, 15), found[0].progress)
        }
        assertEquals(Task("http://127.0.0.1/a.txt").hashCode(), entity.id)
    }

    @Test
    fun comparatorPutsRunningFirstThenNewestCompleted() {
        fun entity(name: String, status: Status, age: Long = 0): TaskEntity {
            val task = Task("http://127.0.0.1/$name", name)
            // Completed tasks get a real file whose last-modified time is set age ms in the past.
            // The comparator orders completed tasks by that time, newest first.
            if (status is Completed) File(task.savePath).apply { mkdirs() }.let {
                File(it, task.saveName).apply { writeText(name) }
                    .setLastModified(System.currentTimeMillis() - age)
            }
            return task.map(status)
        }
        val old = entity("old.txt", Completed(), 60_000)
        val new = entity("new.txt", Completed(), 5_000)
        val list = listOf(old, entity("f", Failed()), new, entity("p", Paused()),
            entity("w", Pending()), entity("d", Downloading()))
        val names = list.sortedWith(DownloadTaskComparator()).map { it.task.saveName }
        // Running states come first, in the order Downloading, Pending, Paused, then Failed, then
        // completed tasks with the newest file first.
        assertEquals(listOf("d", "w", "p", "f", "new.txt", "old.txt"), names)
    }
}
