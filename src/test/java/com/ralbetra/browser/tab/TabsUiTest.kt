/*
 * Drives MainActivity through ActivityScenario and an empty compose rule, doing what a user does:
 * managing the tab list, HTTP sign-in, link long press, voice search and drawer actions. Tests set
 * up TabManager before calling start(). They change screens by writing the view model's uiState
 * through show(). Writes made outside composition are published in two ways: a global write
 * observer posts sendApplyNotifications to the main looper, and ui() publishes right after its
 * block. Assertions then read the current tab and the semantics tree.
 */
package com.ralbetra.browser.tab

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.speech.RecognizerIntent
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import com.ralbetra.browser.MainActivity
import com.ralbetra.browser.R
import com.ralbetra.browser.ext.toUrl
import com.ralbetra.browser.ui.AppViewModel
import com.ralbetra.browser.ui.home.UIState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/** The jobs as a user does them in MainActivity. */
@RunWith(RobolectricTestRunner::class)
class TabsUiTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * Handle for the observer registered before each test. It is disposed after each test, so
     * observers do not pile up across tests.
     */
    private lateinit var flusher: ObserverHandle

    /**
     * Compose's own flusher of state writes dies with the first test's main looper in this JVM;
     * this one publishes writes made outside composition (clicks, layout, popups) for each test.
     */
    @Before
    fun publishWrites() {
        val main = Handler(Looper.getMainLooper())
        // Every global state write posts one apply notification to the main looper.
        flusher = Snapshot.registerGlobalWriteObserver { main.post { Snapshot.sendApplyNotifications() } }
    }

    @After
    fun stopPublishing() = flusher.dispose()

    private fun str(id: Int, vararg args: Any) = app.getString(id, *args)

    /** Runs a write as the app would on the UI thread and publishes it to Compose. */
    private fun ui(block: () -> Unit) {
        rule.runOnUiThread(block)
        // Published at once, so the next finder sees the write without waiting for the posted
        // flush.
        Snapshot.sendApplyNotifications()
    }

    private fun start(): ActivityScenario<MainActivity> {
        // Publishes writes made before launch, such as tabs a test created, so the first
        // composition sees them.
        Snapshot.sendApplyNotifications()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        // Marks a returning user, so MainActivity stays open instead of handing off to first run.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("HasIntroed", true).commit()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun ActivityScenario<MainActivity>.show(state: UIState): AppViewModel {
        var model: AppViewModel? = null
        // onActivity runs on the main thread. ViewModelProvider returns the activity's own
        // instance, the one its UI observes.
        onActivity { model = ViewModelProvider(it)[AppViewModel::class.java] }
        ui { model!!.uiState.value = state }
        return model!!
    }

    @Test
    fun closingATabActivatesTheNextThenTheLastThenANewHomeTab() {
        // Three new tabs titled A, B and C. All other tabs are then removed, so the list holds
        // exactly these, in that order.
        val (a, b, c) = List(3) { i -> TabManager.newTab(app).apply { titleState.value = "ABC"[i].toString() } }
        TabManager.tabs.toList().forEach { if (it !in listOf(a, b, c)) TabManager.remove(it) }
        b.active()
        val model = start().show(UIState.TabList)
        // Close buttons follow list order, so index 1 closes b, the active tab, and the next one,
        // c, becomes active.
        rule.onAllNodesWithContentDescription("Close")[1].performClick()
        assertSame(c, tab)
        rule.onNodeWithText("C").performClick()  // the card now in the closed tab's slot
        assertSame(c, tab)
        // Clicking the card left the list, so it is opened again.
        ui { model.uiState.value = UIState.TabList }
        // The list is now [a, c]. Closing index 1 removes the active last tab, so the one before
        // it, a, becomes active.
        rule.onAllNodesWithContentDescription("Close")[1].performClick()
        assertSame(a, tab)
        // Closing the only tab leaves one new home tab, different from a, and returns to the main
        // screen.
        rule.onAllNodesWithContentDescription("Close")[0].performClick()
        assertEquals(1, TabManager.tabs.size)
        assertTrue(tab.isHome && tab !== a)
        assertEquals(UIState.Main, model.uiState.value)
    }

    @Test
    fun tabListScrollsToTheActiveTab() {
        // Twelve tabs put the last card at the end of the list. Making it active with a preview
        // must bring "Tab 11" into view.
        val last = List(12) { i -> TabManager.newTab(app).apply { titleState.value = "Tab $i" } }.last()
        last.previewState.value = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        last.active()
        start().show(UIState.TabList)
        rule.onNodeWithText("Tab 11").assertIsDisplayed()
    }

    @Test
    fun httpAuthAsksAndProceedsWithTypedCredentials() {
        start()
        var sent: List<String>? = null
        // Records what proceed receives, so the test can see what the dialog passes on.
        val handler = object : HttpAuthHandler() {
            override fun proceed(username: String, password: String) {
                sent = listOf(username, password)
            }
        }
        // Calls the callback as the WebView would for this host. The dialog title includes the
        // host through the format string.
        ui { shadowOf(view).webViewClient.onReceivedHttpAuthRequest(view, handler, "127.0.0.1", "r") }
        rule.onNodeWithText(str(R.string.tabs_sign_in, "127.0.0.1")).assertExists()
        rule.onNodeWithText(str(R.string.tabs_user_name)).performTextInput("ann")
        rule.onNodeWithText(str(R.string.password)).performTextInput("pw")
        rule.onNodeWithText(str(R.string.login)).performClick()
        assertEquals(listOf("ann", "pw"), sent)
        rule.onNodeWithText(str(R.string.tabs_sign_in, "127.0.0.1")).assertDoesNotExist()
    }

    @Test
    fun longPressOnLinkShowsPopupAndCopyHidesIt() {
        start()
        ui { visit("http://127.0.0.1:8/") }
        // This hit result is what the tab reads on long press: an anchor carrying the link URL.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://127.0.0.1:8/link"))
        ui { shadowOf(view).onLongClickListener.onLongClick(view) }  // WebView hands long clicks to its engine
        assertTrue(tab.longPressState.value.show)
        rule.onNodeWithText(str(R.string.tabs_copy_link)).performClick()
        assertFalse(tab.longPressState.value.show)
        rule.onNodeWithText(str(R.string.tabs_copy_link)).assertDoesNotExist()
        // The copied link must be the first clipboard item.
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("http://127.0.0.1:8/link", clip.getItemAt(0).text)
    }

    @Test
    fun voiceSearchHandsSpokenTextToOnGo() {
        val scenario = start()
        val model = scenario.show(UIState.Search)
        rule.onNodeWithText(str(R.string.tabs_voice_search)).performClick()
        scenario.onActivity {
            // The voice button must ask for a speech result. The test answers with a results list,
            // as the recognizer would.
            val asked = shadowOf(it).nextStartedActivityForResult
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.action)
            val spoken = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("blue sky"))
            shadowOf(it).receiveResult(asked.intent, Activity.RESULT_OK, spoken)
        }
        // The result is handled through state writes, so they are published and the UI idled
        // before the tab's URL and uiState are checked.
        Snapshot.sendApplyNotifications()
        rule.waitForIdle()
        assertEquals("blue sky".toUrl(), tab.urlState.value)
        assertEquals(UIState.Main, model.uiState.value)
    }

    @Test
    fun drawerDesktopSiteReloadsAndCloseAllLeavesOneHomeTab() {
        start()
        ui { visit("http://127.0.0.1:8/") }
        // A second tab, so close all has more than one tab to remove.
        ui { TabManager.newTab(app) }
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText(str(R.string.tabs_desktop_site)).performClick()
        rule.waitForIdle()
        // The desktop site action changes the user agent and reloads the page once.
        assertTrue(view.settings.userAgentString.contains("X11"))
        assertEquals(1, shadowOf(view).reloadInvocations)
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText(str(R.string.tabs_close_all)).performClick()
        rule.waitForIdle()
        // Close all leaves a single tab, and that tab is on its home page.
        assertEquals(1, TabManager.tabs.size)
        assertTrue(tab.isHome)
    }
}
