package com.ralbetra.browser.tab

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.speech.RecognizerIntent
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.ralbetra.browser.App
import com.ralbetra.browser.MainActivity
import com.ralbetra.browser.R
import com.ralbetra.browser.ext.toUrl
import com.ralbetra.browser.persist.AppDatabase
import com.ralbetra.browser.persist.IconMap
import com.ralbetra.browser.persist.LocalStorage
import com.ralbetra.browser.persist.Settings
import com.ralbetra.browser.ui.AppViewModel
import com.ralbetra.browser.ui.home.UIState
import com.ralbetra.browser.web.AdBlock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class TabsTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app get() = App.instance
    private val tab get() = TabManager.currentTab.value!!
    private val view get() = tab.view!!

    private fun str(id: Int, vararg args: Any) = app.getString(id, *args)

    private fun start(): ActivityScenario<MainActivity> {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("HasIntroed", true).commit()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun ActivityScenario<MainActivity>.model(): AppViewModel {
        var model: AppViewModel? = null
        onActivity { model = ViewModelProvider(it)[AppViewModel::class.java] }
        return model!!
    }

    private fun waitFor(done: () -> Boolean) {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(100)
        }
        assertTrue("timed out", done())
    }

    private fun historyUrls() = AppDatabase.getInstance().query("SELECT url FROM history", null)
        .use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }

    /** A page load as the WebView reports it to the tab's clients. */
    private fun visit(url: String) {
        tab.loadUrl(url)
        shadowOf(view).performSuccessfulPageLoadClientCallbacks()
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun addressBarLoadsUrlsAndSearchesWords() {
        val model = AppViewModel()
        model.onGo("example.com", app)
        assertEquals("http://example.com/", shadowOf(view).lastLoadedUrl)
        model.onGo("red apples", app)
        assertEquals(Settings.searchEngine.value.format("red apples"), shadowOf(view).lastLoadedUrl)
    }

    @Test
    fun pageLoadSetsStatesHistoryAndFaviconButNotInIncognito() {
        Settings.incognitoState.value = true
        visit("http://127.0.0.1:8/secret")
        Settings.incognitoState.value = false
        visit("http://127.0.0.1:8/page")
        assertFalse(tab.isHome)
        assertEquals("http://127.0.0.1:8/page", tab.urlState.value)
        assertTrue(tab.canGoBackState.value)
        shadowOf(view).webChromeClient.onReceivedTitle(view, "Page")
        assertEquals("Page", tab.titleState.value)
        val icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        shadowOf(view).webChromeClient.onReceivedIcon(view, icon)
        assertSame(icon, IconMap[tab.urlState.value])
        waitFor { historyUrls().isNotEmpty() }
        Thread.sleep(300)
        assertEquals(listOf("http://127.0.0.1:8/page"), historyUrls())
        // back goes home, forward returns to the page
        assertTrue(tab.onBackPressed())
        assertTrue(tab.isHome)
        tab.goForward()
        assertEquals("http://127.0.0.1:8/page", tab.urlState.value)
    }

    @Test
    fun tabsAreStoredAndRestored() {
        val second = TabManager.newTab(app)
        second.active()
        second.loadUrl("http://127.0.0.1:8/kept")
        val dao = AppDatabase.getInstance().tabDao()
        waitFor { dao.getAll().any { it.isActive && it.url == "http://127.0.0.1:8/kept" } && dao.getAll().size == 2 }
        TabManager.restore(app)
        assertEquals(2, TabManager.tabs.size)
        assertTrue(TabManager.tabs[0].isHome)
        assertEquals("http://127.0.0.1:8/kept", tab.urlState.value)
        assertSame(TabManager.tabs[1], tab)
    }

    @Test
    fun closingATabActivatesTheNextThenTheLastThenANewHomeTab() {
        val (a, b, c) = List(3) { TabManager.newTab(app) }
        TabManager.tabs.toList().forEach { if (it !in listOf(a, b, c)) TabManager.remove(it) }
        b.active()
        val scenario = start()
        scenario.model().uiState.value = UIState.TabList
        rule.onAllNodesWithContentDescription("Close")[1].performClick()
        assertSame(c, tab)
        rule.onAllNodesWithContentDescription("Close")[1].performClick()
        assertSame(a, tab)
        rule.onAllNodesWithContentDescription("Close")[0].performClick()
        assertEquals(1, TabManager.tabs.size)
        assertTrue(tab.isHome && tab !== a)
        assertEquals(UIState.Main, scenario.model().uiState.value)
    }

    @Test
    fun adHostsMatchThemselvesAndSubdomainsOnly() {
        assertTrue(AdBlock.isAd(app, "doubleclick.net"))
        assertTrue(AdBlock.isAd(app, "stats.G.DoubleClick.net"))
        assertFalse(AdBlock.isAd(app, "notdoubleclick.net"))
        assertFalse(AdBlock.isAd(app, "127.0.0.1"))
        assertFalse(AdBlock.isAd(app, null))
    }

    @Test
    fun adblockBlocksAndCountsAdRequests() {
        val client = shadowOf(view).webViewClient
        val before = LocalStorage.blockTimesState.value
        Settings.adblock = true
        assertNotNull(client.shouldInterceptRequest(view, request("https://ad.doubleclick.net/a.js")))
        assertNull(client.shouldInterceptRequest(view, request("http://127.0.0.1:8/a.js")))
        Settings.adblock = false
        assertNull(client.shouldInterceptRequest(view, request("https://ad.doubleclick.net/a.js")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before + 1, LocalStorage.blockTimesState.value)
    }

    @Test
    fun httpAuthAsksAndProceedsWithTypedCredentials() {
        start()
        var sent: List<String>? = null
        val handler = object : HttpAuthHandler() {
            override fun proceed(username: String, password: String) {
                sent = listOf(username, password)
            }
        }
        rule.runOnUiThread { shadowOf(view).webViewClient.onReceivedHttpAuthRequest(view, handler, "127.0.0.1", "r") }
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
        rule.runOnUiThread { visit("http://127.0.0.1:8/") }
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://127.0.0.1:8/link"))
        rule.runOnUiThread { view.performLongClick() }
        assertTrue(tab.longPressState.value.show)
        rule.onNodeWithText(str(R.string.tabs_copy_link)).performClick()
        assertFalse(tab.longPressState.value.show)
        rule.onNodeWithText(str(R.string.tabs_copy_link)).assertDoesNotExist()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("http://127.0.0.1:8/link", clip.getItemAt(0).text)
    }

    @Test
    fun voiceSearchHandsSpokenTextToOnGo() {
        val scenario = start()
        scenario.model().uiState.value = UIState.Search
        rule.onNodeWithText(str(R.string.tabs_voice_search)).performClick()
        scenario.onActivity {
            val asked = shadowOf(it).nextStartedActivityForResult
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.action)
            val spoken = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("blue sky"))
            shadowOf(it).receiveResult(asked.intent, Activity.RESULT_OK, spoken)
        }
        rule.waitForIdle()
        assertEquals("blue sky".toUrl(), tab.urlState.value)
        assertEquals(UIState.Main, scenario.model().uiState.value)
    }

    @Test
    fun drawerDesktopSiteReloadsAndCloseAllLeavesOneHomeTab() {
        start()
        rule.runOnUiThread { visit("http://127.0.0.1:8/") }
        TabManager.newTab(app)
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText(str(R.string.tabs_desktop_site)).performClick()
        rule.waitForIdle()
        assertTrue(view.settings.userAgentString.contains("X11"))
        assertEquals(1, shadowOf(view).reloadInvocations)
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText(str(R.string.tabs_close_all)).performClick()
        rule.waitForIdle()
        assertEquals(1, TabManager.tabs.size)
        assertTrue(tab.isHome)
    }
}
