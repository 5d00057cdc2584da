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

object ComposableSingletonsMainActivityKt {
    // Page contents; pages that need an argument get it as the first element of args
    internal val lambda_1: @Composable (Array<Any>?) -> Unit = { _ -> MainPage() }
    /**
     * These pages take no argument, so args is ignored and may be null.
     */
    internal val lambda_2: @Composable (Array<Any>?) -> Unit = { _ -> DownloadPage() }
    internal val lambda_3: @Composable (Array<Any>?) -> Unit = { _ -> BookmarkPage() }
    internal val lambda_4: @Composable (Array<Any>?) -> Unit = { _ -> HistoryPage() }
    internal val lambda_5: @Composable (Array<Any>?) -> Unit = { _ -> SettingsPage() }
    /**
     * args must be non-null and hold a Bookmark at index 0; a null array, empty array or other
     * type throws here instead of drawing.
     */
    internal val lambda_6: @Composable (Array<Any>?) -> Unit = { args -> AddFolder(args?.get(0) as Bookmark) }
    internal val lambda_7: @Composable (Array<Any>?) -> Unit = { args -> EditBookmark(args?.get(0) as Bookmark) }
    internal val lambda_8: @Composable (Array<Any>?) -> Unit = { _ -> ViaProfile() }

}
