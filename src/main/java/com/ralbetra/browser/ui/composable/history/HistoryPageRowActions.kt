/*
 * Shows an icon button that asks for confirmation in a bottom sheet before clearing all browsing
 * history. On confirm, a coroutine on the caller's scope wipes WebView storage, empties the
 * history table and then refreshes the paged list.
 */
package com.ralbetra.browser.ui.composable.history

import android.content.Context
import android.webkit.WebStorage
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import com.ralbetra.browser.R
import com.ralbetra.browser.persist.AppDatabase
import com.ralbetra.browser.persist.History
import com.ralbetra.browser.ui.composable.widget.AlertBottomSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun RowScope.HistoryPageRowActions(
    context: Context,
    scope: CoroutineScope,
    items: LazyPagingItems<History>
) {
    IconButton(
        onClick = {
            val builder = AlertBottomSheet.Builder(context)
            builder.setMessage(context.getString(R.string.clear_all_history))
            builder.setPositiveButton(R.string.clear) {
                // Runs on the caller's scope, so the work does not start if that scope is already
                // cancelled.
                scope.launch {
                    // Web storage is wiped together with the stored history
                    WebStorage.getInstance().deleteAllData()
                    AppDatabase.getInstance().historyDao().clear()
                    // Refresh comes after the clear so the reloaded pages read an already emptied
                    // table.
                    items.refresh()
                }
            }
            builder.setNegativeButton(android.R.string.cancel) { }
            builder.show()
        },
        content = { ClearIcon() }
    )
}
