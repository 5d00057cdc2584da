/*
 * Wraps one WebView and the Compose states the UI reads for it. Navigation methods change isHome
 * and the URL and title states. They persist those through save to the TabInfo row, then refresh
 * the back and forward flags with updateNavState. The WebView's clients receive this tab, and a
 * long press on a link or image publishes its position and target to longPressState.
 */
package com.ralbetra.browser.tab

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ralbetra.browser.download.DownloadHandler
import com.ralbetra.browser.persist.Settings
import com.ralbetra.browser.persist.TabInfo
import com.ralbetra.browser.persist.update
import com.ralbetra.browser.ui.home.LongPressInfo
import com.ralbetra.browser.web.TabWebChromeClient
import com.ralbetra.browser.web.TabWebViewClient

/**
 * One browser tab: its stored [info] and a WebView. A home tab shows NewTabPage instead of the page.
 */
@SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
class Tab(context: Context, val info: TabInfo = TabInfo()) {
    val titleState = mutableStateOf(info.title)
    val urlState = mutableStateOf(info.url)
    val previewState = mutableStateOf<Bitmap?>(null)
    val canGoBackState = mutableStateOf(false)
    val canGoForwardState = mutableStateOf(false)
    val longPressState: MutableState<LongPressInfo> = mutableStateOf(LongPressInfo())
    /**
     * Starts true, so a new tab shows home until loadUrl.
     */
    var isHome by mutableStateOf(true)
        private set

    /**
     * TabManager.remove destroys the WebView and sets this to null, so every use checks for null.
     */
    var view: WebView? = WebView(context).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        webViewClient = TabWebViewClient(this@Tab)
        webChromeClient = TabWebChromeClient(this@Tab)
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, Settings.acceptThirdPartyCookies)
        setDownloadListener(DownloadHandler)
        // The last ACTION_DOWN point in view pixels; the long-click listener gets no coordinates,
        // so it reads them here.
        var touch = IntArray(2)
        setOnTouchListener { _, e ->
            if (e.action == MotionEvent.ACTION_DOWN) touch = intArrayOf(e.x.toInt(), e.y.toInt())
            // false leaves the touch to the WebView as usual.
            false
        }
        setOnLongClickListener {
            val hit = hitTestResult
            val link = hit.type == WebView.HitTestResult.SRC_ANCHOR_TYPE ||
                    hit.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE ||
                    hit.type == WebView.HitTestResult.IMAGE_TYPE
            if (link && hit.extra != null) {
                longPressState.value = LongPressInfo(true, touch[0], touch[1], hit.type, hit.extra!!)
            }
            // true consumes the long press for these hit types and stops the WebView's own
            // handling.
            link
        }
    }

    fun loadUrl(url: String) {
        isHome = false
        urlState.value = url
        view?.loadUrl(url)
        save()
        updateNavState()
    }

    /** Shows NewTabPage; the page stays in the WebView so forward can return to it. */
    fun goHome() {
        isHome = true
        titleState.value = ""
        urlState.value = ""
        save()
        updateNavState()
    }

    fun goForward() {
        val v = view ?: return
        if (isHome) {
            // Forward from home returns to the page still held by the WebView only if it is an
            // http or https URL.
            if (!URLUtil.isNetworkUrl(v.url)) return
            isHome = false
            urlState.value = v.url ?: ""
            titleState.value = v.title ?: ""
            save()
        } else {
            v.goForward()
        }
        updateNavState()
    }

    /** Back in the page history, then home; false when already home. */
    fun onBackPressed(): Boolean {
        val v = view
        when {
            isHome -> return false
            v != null && v.canGoBack() -> v.goBack()
            else -> goHome()
        }
        updateNavState()
        return true
    }

    internal fun updateNavState() {
        val v = view
        // Any page can go back, because onBackPressed falls back to home; home itself cannot.
        canGoBackState.value = !isHome
        canGoForwardState.value = if (isHome) URLUtil.isNetworkUrl(v?.url) else v?.canGoForward() == true
    }

    internal fun save() {
        info.title = titleState.value
        info.url = urlState.value
        info.update()
    }

    /** Draws the page at half size into [previewState] for the tab list. */
    internal fun capturePreview() {
        val v = view ?: return
        // A size of 0 or 1 halves to a zero-size bitmap, which createBitmap rejects.
        if (v.width <= 1 || v.height <= 1) return
        // E.g. a 1080×2000 view gives a 540×1000 RGB_565 bitmap.
        val bitmap = Bitmap.createBitmap(v.width / 2, v.height / 2, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        canvas.scale(0.5f, 0.5f)
        v.draw(canvas)
        previewState.value = bitmap
    }
}
