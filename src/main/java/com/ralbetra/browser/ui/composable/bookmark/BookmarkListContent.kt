/*
 * Renders the children of the folder held in a shared mutable state as lazy-column rows, with
 * clicks either descending into a folder or opening a URL.
 */
package com.ralbetra.browser.ui.composable.bookmark

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.ralbetra.browser.persist.Bookmark
import com.ralbetra.browser.persist.BookmarkType
import com.ralbetra.browser.tab.TabManager
import com.ralbetra.browser.ui.composable.widget.page.PageController

internal class BookmarkListContent(private val currentFolder: MutableState<Bookmark>) :
    (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val children = currentFolder.value.children
        lazyColumn.items(children.size) {
            val bookmark = children[it]
            when (bookmark.type) {
                // Assigning the folder to the shared state makes the list recompose with that
                // folder's children.
                BookmarkType.Folder -> FolderItem(bookmark,
                    onClick = { currentFolder.value = bookmark }
                )

                // Leaves the page before loading the URL into the current tab; when there is no
                // current tab, nothing loads.
                BookmarkType.Url -> BookmarkItem(
                    bookmark,
                    onClick = {
                        PageController.navigateUp()
                        TabManager.currentTab.value?.loadUrl(bookmark.url)
                    }
                )

                else -> {}
            }
        }
    }
}
