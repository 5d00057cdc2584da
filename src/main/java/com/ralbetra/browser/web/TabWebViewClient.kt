/*
 * Connects a tab's WebView to the rest of the app. It answers requests to listed ad hosts with
 * empty bodies, sends non-network links to other apps, and keeps the tab's URL, title, navigation
 * state, preview and favicons up to date as pages load. When incognito is off, network pages are
 * also written to history on ioScope. AdBlock reads its host set from assets on the first lookup
 * and keeps it for every later request.
 */
package com.ralbetra.browser.web

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ralbetra.browser.ext.ioScope
import com.ralbetra.browser.persist.AppDatabase
import com.ralbetra.browser.persist.History
import com.ralbetra.browser.persist.IconMap
import com.ralbetra.browser.persist.LocalStorage
import com.ralbetra.browser.persist.Settings
import com.ralbetra.browser.tab.Tab
import com.ralbetra.browser.ui.composable.widget.AlertBottomSheet
import kotlinx.coroutines.launch
import java.io.ByteArrayInputStream

/** Ad hosts from assets/adblock_hosts.txt; a host matches itself and its subdomains. */
object AdBlock {
    @Volatile
    private var hosts: Set<String>? = null

    fun isAd(context: Context, host: String?): Boolean {
        // Entries are trimmed and lowercased so they match the lowercased host. Blank lines and
        // lines starting with # are dropped.
        val list = hosts ?: context.assets.open("adblock_hosts.txt").bufferedReader().useLines { lines ->
            lines.map { it.trim().lowercase() }.filter { it.isNotEmpty() && !it.startsWith("#") }.toSet()
        }.also { hosts = it }
        // A null host is never an ad. Otherwise the loop strips one label at a time:
        // ads.tracker.example is tested, then tracker.example, then example. After that,
        // substringAfter finds no dot and returns empty, so the result is false.
        var name = host?.lowercase() ?: return false
        while (true) {
            if (name in list) return true
            name = name.substringAfter('.', "")
            if (name.isEmpty()) return false
        }
    }
}

class TabWebViewClient(private val tab: Tab) : WebViewClient() {
    private val main = Handler(Looper.getMainLooper())

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        if (!Settings.adblock || !AdBlock.isAd(view.context, request.url.host)) return null
        // WebView calls this method off the main thread, so the counter increment is posted to the
        // main looper.
        main.post { LocalStorage.blockTimesState.value++ }
        // A blocked request gets an empty text/plain body in place of a network fetch.
        return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Only http and https loads stay in the WebView. Any other scheme, such as mailto: or
        // tel:, is handed to an activity.
        if (URLUtil.isNetworkUrl(request.url.toString())) return false
        try {
            // NEW_TASK is added because the view's context is not checked to be an activity. If no
            // activity can take the URL, the exception is swallowed and the load is still
            // cancelled by returning true.
            view.context.startActivity(Intent(Intent.ACTION_VIEW, request.url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (ignored: Exception) {
        }
        return true
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        // The third-party cookie setting is applied to this view at every page start, so a change
        // takes effect on the next load.
        CookieManager.getInstance().setAcceptThirdPartyCookies(view, Settings.acceptThirdPartyCookies)
        if (favicon != null) IconMap[url] = favicon
        // The home tab's URL state is left unchanged; every other tab mirrors the URL being
        // loaded.
        if (!tab.isHome) tab.urlState.value = url
        tab.updateNavState()
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
        // Each visited-history update refreshes the URL and nav state, including navigations that
        // did not pass through onPageStarted.
        if (!tab.isHome) tab.urlState.value = url
        tab.updateNavState()
    }

    override fun onPageFinished(view: WebView, url: String) {
        if (tab.isHome) return
        // A blank or missing title falls back to the URL, so both the tab and the history row
        // always get a title.
        val title = view.title?.takeIf { it.isNotBlank() } ?: url
        tab.urlState.value = url
        tab.titleState.value = title
        tab.updateNavState()
        tab.save()
        // The preview capture is posted on the view 300 ms later, so it runs after this callback
        // has returned.
        view.postDelayed({ tab.capturePreview() }, 300)
        // Only http and https pages are recorded, and none while incognito is on. The insert is
        // launched on ioScope instead of running in this callback.
        if (URLUtil.isNetworkUrl(url) && !Settings.incognitoState.value) {
            ioScope.launch {
                AppDatabase.getInstance().historyDao().insert(History(url = url, title = title, date = System.currentTimeMillis()))
            }
        }
    }

    override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String?) {
        // The handler goes to HttpAuthContent in the sheet, and this callback returns without
        // answering the request.
        AlertBottomSheet.open {
            HttpAuthContent(handler, host)
        }
    }
}

/** Favicon into IconMap and the page title into the tab. */
class TabWebChromeClient(private val tab: Tab) : android.webkit.WebChromeClient() {
    override fun onReceivedIcon(view: WebView, icon: Bitmap?) {
        // Favicons are stored under the view's current URL. Nothing is stored when the view has no
        // URL or the icon is null.
        val url = view.url ?: return
        if (icon != null) IconMap[url] = icon
    }

    override fun onReceivedTitle(view: WebView, title: String?) {
        // A blank title is ignored, so the title set earlier stays, and onPageFinished has already
        // fallen back to the URL for it.
        if (!tab.isHome && !title.isNullOrBlank()) tab.titleState.value = title
    }
}
