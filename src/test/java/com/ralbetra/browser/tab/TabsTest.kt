/*
 * Unit tests of tab behaviour under Robolectric, whose ShadowWebView loads nothing, so visit
 * simulates loads by firing the client callbacks after loadUrl. The top-level helpers read
 * TabManager's current tab on every access and are also used by TabsUiTest. History and tab rows
 * are written asynchronously, so waitFor idles the main looper and polls until the database shows
 * them. Settings are global, and each test that turns incognito or adblock on turns it off again.
 */
package com.ralbetra.browser.tab

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import com.ralbetra.browser.App
import com.ralbetra.browser.persist.AppDatabase
import com.ralbetra.browser.persist.IconMap
import com.ralbetra.browser.persist.LocalStorage
import com.ralbetra.browser.persist.Settings
import com.ralbetra.browser.ui.AppViewModel
import com.ralbetra.browser.web.AdBlock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * These are getters, not stored values, so they follow tab switches. The !! fails at once if no
 * tab or view exists.
 */
internal val app get() = App.instance
internal val tab get() = TabManager.currentTab.value!!
internal val view get() = tab.view!!

/** A page load as the WebView reports it to the tab's clients (ShadowWebView loads nothing). */
internal fun visit(url: String) {
    tab.loadUrl(url)
    // Fires the callbacks a finished page load would send, so the tab updates its URL, back state
    // and history.
    shadowOf(view).performSuccessfulPageLoadClientCallbacks()
}

@RunWith(RobolectricTestRunner::class)
class TabsTest {
    /**
     * Up to 50 rounds of idling the main looper then sleeping 100 ms, about 5 s in all, before a
     * last check fails with "timed out".
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(100)
        }
        assertTrue("timed out", done())
    }

    /**
     * A raw query on the history table. List(count) moves the cursor once per row, and use closes
     * the cursor.
     */
    private fun historyUrls() = AppDatabase.getInstance().query("SELECT url FROM history", null)
        .use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }

    /**
     * Only the URL varies between requests; it is what the ad check reads.
     */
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
        model.onGo("fish & chips", app)
        assertEquals(Settings.searchEngine.value.format("fish%20%26%20chips"), shadowOf(view).lastLoadedUrl)
    }

    @Test
    fun pageLoadSetsStatesHistoryAndFaviconButNotInIncognito() {
        // The incognito visit must leave no history row, so only the second URL is expected below.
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
        // Waits for the first row, then gives any further write time to land, so the exact-list
        // check would catch an extra incognito row.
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
        // A second active tab with a URL. restore may read only after the DAO holds both tabs and
        // the active flag with that URL.
        val second = TabManager.newTab(app)
        second.active()
        second.loadUrl("http://127.0.0.1:8/kept")
        val dao = AppDatabase.getInstance().tabDao()
        waitFor { dao.getAll().any { it.isActive && it.url == "http://127.0.0.1:8/kept" } && dao.getAll().size == 2 }
        // restore rebuilds the list from the DAO. The first tab stays home, and the stored active
        // tab becomes current again.
        TabManager.restore(app)
        assertEquals(2, TabManager.tabs.size)
        assertTrue(TabManager.tabs[0].isHome)
        assertEquals("http://127.0.0.1:8/kept", tab.urlState.value)
        assertSame(TabManager.tabs[1], tab)
    }

    @Test
    fun adHostsMatchThemselvesAndSubdomainsOnly() {
        // Hosts match at a dot boundary, ignoring case. A subdomain matches, a host that only ends
        // with the same letters does not, and null is never an ad.
        assertTrue(AdBlock.isAd(app, "doubleclick.net"))
        assertTrue(AdBlock.isAd(app, "stats.G.DoubleClick.net"))
        assertFalse(AdBlock.isAd(app, "notdoubleclick.net"))
        assertFalse(AdBlock.isAd(app, "127.0.0.1"))
        assertFalse(AdBlock.isAd(app, null))
    }

    @Test
    fun adblockBlocksAndCountsAdRequests() {
        val client = shadowOf(view).webViewClient
        // The counter can carry over from earlier tests, so it is compared with its value before.
        val before = LocalStorage.blockTimesState.value
        Settings.adblock = true
        // With adblock on, an ad URL gets a response instead of loading, while other hosts get
        // null and load normally. With adblock off, even the ad URL passes.
        assertNotNull(client.shouldInterceptRequest(view, request("https://ad.doubleclick.net/a.js")))
        assertNull(client.shouldInterceptRequest(view, request("http://127.0.0.1:8/a.js")))
        Settings.adblock = false
        assertNull(client.shouldInterceptRequest(view, request("https://ad.doubleclick.net/a.js")))
        // The counter is updated through the main looper, so it is idled before checking for
        // exactly one increment.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before + 1, LocalStorage.blockTimesState.value)
    }
}
