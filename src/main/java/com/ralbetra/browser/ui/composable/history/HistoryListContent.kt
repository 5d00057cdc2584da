/*
 * Fills a lazy history list from paged rows: a search bar item, then one item per paged index,
 * with its day header called first. Deleting a visit runs on the given coroutine scope and then
 * refreshes the paging source, so the list reloads without that visit. The remaining members are
 * icon composables.
 */
package com.ralbetra.browser.ui.composable.history

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.input.TextFieldValue
import androidx.paging.compose.LazyPagingItems
import com.ralbetra.browser.persist.AppDatabase
import com.ralbetra.browser.persist.History
import com.ralbetra.browser.tab.TabManager
import com.ralbetra.browser.ui.composable.widget.page.PageController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The search bar, then each visit under the header of its day. A row opens its URL in the current
 * tab; its delete button removes only that visit.
 */
fun LazyListScope.historyListContent(
    items: LazyPagingItems<History>,
    searchText: MutableState<TextFieldValue>,
    focused: MutableState<Boolean>,
    focusManager: FocusManager,
    scope: CoroutineScope
) {
    item { HistoryPageSearchBar(searchText, focused, items, focusManager) }
    // itemCount includes rows that are not loaded yet. Reading items[index] also tells the pager
    // which index is on screen, and that drives loading of further pages.
    this.items(items.itemCount) { index ->
        DateItemOrNull(items, index)
        // A row that is not loaded yet is null and ends this item after the header call.
        val history = items[index] ?: return@items
        HistoryItem(
            history,
            onClick = {
                PageController.navigateUp()
                TabManager.currentTab.value?.loadUrl(history.url)
            },
            onDeleteItem = {
                scope.launch {
                    // The delete runs inside the coroutine, and refresh is called only after it
                    // returns, so the reloaded page no longer holds the row.
                    AppDatabase.getInstance().historyDao().delete(history)
                    items.refresh()
                }
            }
        )
    }
}

internal val deleteIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, "Delete")
}

@Composable
fun ClearIcon() {
    Icon(Icons.Default.DeleteSweep, "Clear")
}

@Composable
fun MagnifierIcon() {
    Icon(Icons.Default.Search, "Search")
}

@Composable
fun CancelIcon() {
    Icon(Icons.Default.Close, "Cancel")
}
