/*
 * Holds the UI state shared by the activity's screens and the actions behind the address bar and
 * link menus. onGo loads text in the current tab and records the query unless incognito is on.
 * searchList mirrors the search history table; loadSearchHistory refreshes it and delete trims it,
 * with the database writes on ioScope. The rest wraps system intents for sharing, the clipboard
 * and the default-browser setting.
 */
package com.ralbetra.browser.ui

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.ViewModel
import com.ralbetra.browser.App
import com.ralbetra.browser.ext.clipboardManager
import com.ralbetra.browser.ext.ioScope
import com.ralbetra.browser.ext.toUrl
import com.ralbetra.browser.persist.AppDatabase
import com.ralbetra.browser.persist.SearchHistory
import com.ralbetra.browser.persist.Settings
import com.ralbetra.browser.tab.TabManager
import com.ralbetra.browser.tab.active
import com.ralbetra.browser.ui.home.UIState
import kotlinx.coroutines.launch

class AppViewModel : ViewModel() {
    val uiState = mutableStateOf(UIState.Main)
    val addressText = mutableStateOf(TextFieldValue())
    /** Keyboard height in pixels above the navigation bar; 0 while the keyboard is hidden. */
    val imeHeightState = mutableStateOf(0f)
    val searchList = mutableStateListOf<SearchHistory>()
    /** Set while this app is not the default browser (refreshed by the settings page). */
    val defaultBrowserBadgeState = mutableStateOf(false)

    private val searchDao get() = AppDatabase.getInstance().searchHistoryDao()

    /** Called on every composition of SearchList, so the list is replaced only when it changed. */
    fun loadSearchHistory() {
        val all = searchDao.getAll()
        // Data class equality compares row by row, so an unchanged list causes no state writes and
        // no recomposition.
        if (all != searchList.toList()) {
            searchList.clear()
            searchList.addAll(all)
        }
    }

    /** Opens a URL, or the search engine's page for words, in the current tab. */
    fun onGo(text: String, context: Context) {
        if (text.isBlank()) return
        // With no current tab, a new one is created and made active before loading.
        val tab = TabManager.currentTab.value ?: TabManager.newTab(context).also { it.active() }
        tab.loadUrl(text.toUrl())
        if (!Settings.incognitoState.value) {
            // Trimmed, so "cats " and "cats" share one row; the primary key replaces any earlier
            // entry.
            val search = SearchHistory(text.trim())
            ioScope.launch { searchDao.insertOrUpdate(search) }
        }
    }

    fun delete(search: SearchHistory) {
        // The list changes at once; the row is removed later on the IO scope.
        searchList.remove(search)
        ioScope.launch { searchDao.delete(search) }
    }

    fun share(url: String, title: String? = null) {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, url)
            .putExtra(Intent.EXTRA_SUBJECT, title)
        // FLAG_ACTIVITY_NEW_TASK is needed because the application context, not an activity,
        // starts the chooser.
        App.instance.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun editInAddressBar(url: String) {
        // The cursor goes at the end of the text.
        addressText.value = TextFieldValue(url, TextRange(url.length))
    }

    fun copy(url: String) {
        App.instance.clipboardManager?.setPrimaryClip(ClipData.newPlainText(url, url))
    }

    fun isDefaultBrowser(): Boolean {
        val app = App.instance
        // A bare http link resolves to the default handler; with no default set, the system
        // chooser is returned instead, so this gives false.
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("http://"))
        val info = app.packageManager.resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY)
        return info?.activityInfo?.packageName == app.packageName
    }

    fun updateDefaultBrowserBadgeState() {
        defaultBrowserBadgeState.value = !isDefaultBrowser()
    }

    fun openDefaultBrowserSetting(context: Context) {
        try {
            context.startActivity(Intent(android.provider.Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS))
        } catch (e: ActivityNotFoundException) {
            // Devices without the default-apps screen open the main settings screen instead.
            context.startActivity(Intent(android.provider.Settings.ACTION_SETTINGS))
        }
    }
}
