/*
 * Shows a centered button that wipes browsing data and then reports back through onDone.
 * clearBrowsingData does the clearing and can also be called on its own.
 */
package com.ralbetra.browser.ui.composable.settings

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ralbetra.browser.persist.AppDatabase

/**
 * Drawer content with one button that clears the browsing data, then calls onDone.
 */
@Composable
fun ClearCache(onDone: () -> Unit) {
    val context = LocalContext.current
    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        Button(
            onClick = {
                clearBrowsingData(context)
                onDone()
            },
            content = ClearCacheButton.label
        )
    }
}

/**
 * History, cookies, web storage and the WebView cache.
 */
internal fun clearBrowsingData(context: Context) {
    // The history clear is a plain call, so it runs on the caller's thread, here the click
    // handler, before the web data is cleared.
    AppDatabase.getInstance().historyDao().clear()
    // The null callback means the result of the cookie removal is not reported.
    CookieManager.getInstance().removeAllCookies(null)
    WebStorage.getInstance().deleteAllData()
    // clearCache is an instance method, so a throwaway WebView is created for it; the cache is
    // shared by the app's WebViews, and true also removes the disk files.
    WebView(context).clearCache(true)
}
