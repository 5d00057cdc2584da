/*
 * Compose UI tests for the download page, backed by the app's Room download table. The first test
 * seeds a completed row and a failed row, then checks listing, badge clearing, long-press deletion
 * together with its file, and clearing everything. The second starts a real download from the
 * local fileServer() and checks that clearing is refused while the download runs. The rule's test
 * dispatcher queues launched coroutines until the clock moves, so the steps that launch work
 * advance a frame or poll before asserting.
 */
package com.ralbetra.browser.download

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.ralbetra.browser.persist.AppDatabase
import com.ralbetra.browser.ui.composable.download.DownloadPage
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import zlc.season.rxdownload4.file
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Downloading
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.manager.manager
import zlc.season.rxdownload4.task.Task

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class DownloadPageTest {
    /** The page's coroutines go on on the main thread, as in the app, not on Room's thread after a DAO call. */
    @get:Rule
    val compose = createComposeRule(StandardTestDispatcher())
    private lateinit var server: HttpServer

    @Before
    fun start() {
        // Each test gets a fresh server on a new ephemeral port.
        server = fileServer()
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun listsTasksDeletesByLongPressAndClears() {
        val dao = AppDatabase.getInstance().downloadDao()
        val done = Task("http://127.0.0.1/done.txt")
        // The task's saved file is created with content, so the delete below can be seen removing
        // it from disk.
        val file = done.file().apply { parentFile!!.mkdirs(); writeText("done") }
        runBlocking {
            // map() builds a row from a task and a status. The completed row is later listed by
            // its file name, done.txt.
            dao.insert(done.map(Completed()))
            dao.insert(Task("http://127.0.0.1/lost.bin").map(Failed()))
        }
        // The badge is set beforehand, so the assertion after loading shows that opening the page
        // turns it off.
        DownloadHandler.showDownloadingBadge.value = true
        compose.setContent { DownloadPage() }

        // Rows reach the list only after the page's load runs, so this polls for up to 10 seconds.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("done.txt").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Download failed").assertExists()
        assertFalse(DownloadHandler.showDownloadingBadge.value)

        compose.onNodeWithText("done.txt").performTouchInput { longClick() }
        // The Copy URL entry confirms that the long press opened the item menu.
        compose.onNodeWithText("Copy URL").assertExists()
        compose.onNodeWithText("Delete task").performClick()
        compose.onNodeWithText("done.txt").assertDoesNotExist()
        // Deleting the task also removes its saved file.
        assertFalse(file.exists())

        compose.onNodeWithText("Clear").performClick()
        compose.mainClock.advanceTimeByFrame()  // runs the launched clearing, as the app's next main-loop turn does
        compose.onNodeWithText("No downloads").assertExists()
        // The screen updates first, and the table is polled separately because the row deletion
        // can finish later.
        waitFor("rows deleted") { rows().isEmpty() }
    }

    @Test
    fun clearIsRefusedWhileDownloading() {
        // /slow sends one byte and then waits 4 s before the rest, which keeps the download
        // running while the page is checked.
        val url = "http://127.0.0.1:${server.address.port}/slow"
        DownloadHandler.onDownloadStart(url, null, null, null, -1)
        // A manager for the same URL is used to observe the status of the download that
        // onDownloadStart began.
        val manager = Task(url).manager(DownloadNotificationCreator(), TSRecorder())
        waitFor("the download to run") {
            manager.status.value is Downloading && rows().isNotEmpty()
        }
        compose.setContent { DownloadPage() }
        compose.waitUntil(3000) {
            // The progress text ends in the 15-byte total of the served body, "hello downloads".
            compose.onAllNodes(hasText("B / 15.00 B", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Clear").performClick()
        // ShadowToast keeps the text of the latest toast, so the refusal is checked without
        // looking for a UI node.
        assertEquals("Wait for running downloads to finish before clearing", ShadowToast.getTextOfLatestToast())
        // The download is allowed to complete, so no transfer is left running when @After stops
        // the server.
        waitFor("the slow download") { manager.status.value is Completed }
    }
}
