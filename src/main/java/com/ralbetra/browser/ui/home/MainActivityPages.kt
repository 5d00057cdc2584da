/*
 * Gives every page the same composable type, (Array<Any>?) -> Unit, so pages can be stored and
 * shown through one function signature. Only addFolder and editBookmark read the array; the rest
 * ignore it.
 */
package com.ralbetra.browser.ui.home

import androidx.compose.runtime.Composable
import com.ralbetra.browser.persist.Bookmark
import com.ralbetra.browser.ui.composable.bookmark.AddFolder
import com.ralbetra.browser.ui.composable.bookmark.BookmarkPage
import com.ralbetra.browser.ui.composable.bookmark.EditBookmark
import com.ralbetra.browser.ui.composable.download.DownloadPage
import com.ralbetra.browser.ui.composable.history.HistoryPage
import com.ralbetra.browser.ui.composable.main.MainPage
import com.ralbetra.browser.ui.composable.settings.SettingsPage
import com.ralbetra.browser.ui.composable.via.ViaProfile

object MainActivityPages {
    // Page contents; pages that need an argument get it as the first element of args
    internal val mainPage: @Composable (Array<Any>?) -> Unit = { _ -> MainPage() }
    internal val downloadPage: @Composable (Array<Any>?) -> Unit = { _ -> DownloadPage() }
    internal val bookmarkPage: @Composable (Array<Any>?) -> Unit = { _ -> BookmarkPage() }
    internal val historyPage: @Composable (Array<Any>?) -> Unit = { _ -> HistoryPage() }
    internal val settingsPage: @Composable (Array<Any>?) -> Unit = { _ -> SettingsPage() }
    /**
     * args must be non-null and hold a Bookmark at index 0. A null array or a null or non-Bookmark
     * element fails the cast, and an empty array throws on get(0).
     */
    internal val addFolder: @Composable (Array<Any>?) -> Unit = { args -> AddFolder(args?.get(0) as Bookmark) }
    /**
     * Same precondition as addFolder.
     */
    internal val editBookmark: @Composable (Array<Any>?) -> Unit = { args -> EditBookmark(args?.get(0) as Bookmark) }
    internal val viaProfile: @Composable (Array<Any>?) -> Unit = { _ -> ViaProfile() }

}
