/*
 * Renders a paged browser-history screen: a top bar with actions above a lazy list of history rows
 * loaded page by page from the app database. HistoryPage keeps the search text and focus state and
 * a remembered Pager whose source factory reads the current search text. A new query therefore
 * takes effect only when the paging source is recreated. The collected LazyPagingItems go to both
 * the bar actions and the list content. DateItemOrNull and HistoryItem draw parts of that list: a
 * day header where the date changes between neighbouring rows, and one row with icon, title, URL
 * and delete button.
 */
package com.ralbetra.browser.ui.composable.history

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NetworkCell
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.ralbetra.browser.R
import com.ralbetra.browser.ext.isSameDay
import com.ralbetra.browser.ext.toDateString
import com.ralbetra.browser.persist.AppDatabase
import com.ralbetra.browser.persist.History
import com.ralbetra.browser.persist.IconMap
import com.ralbetra.browser.ui.composable.widget.TSAppBar

@Composable
fun HistoryPage() {
    val scope = rememberCoroutineScope()
    val searchText = remember { mutableStateOf(TextFieldValue()) }
    val focused = remember { mutableStateOf(false) }
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    // The Pager is built once per composition, but the factory lambda runs again each time the
    // source is invalidated, so it reads whatever search text is current at that moment.
    val pager = remember {
        Pager(
            config = PagingConfig(pageSize = 20),
            pagingSourceFactory = {
                if (searchText.value.text.isBlank()) {
                    // Blank or whitespace-only search text lists every history entry instead of
                    // filtering.
                    AppDatabase.getInstance().historyDao()
                        .getAll()
                } else {
                    // Trimmed text wrapped in percent signs is a SQL LIKE substring pattern:
                    // typing " news " searches with "%news%".
                    AppDatabase.getInstance().historyDao()
                        .search("%${searchText.value.text.trim()}%")
                }
            }
        )
    }
    // This one LazyPagingItems instance is shared by the app bar actions and the list, so both act
    // on the same loaded pages.
    val items = pager.flow.collectAsLazyPagingItems()
    Scaffold { _ ->
        Column() {
            TSAppBar(
                stringResource(id = R.string.history),
                actions = {
                    HistoryPageRowActions(context, scope, items)
                }
            )
            LazyColumn {
                historyListContent(items, searchText, focused, focusManager, scope)
            }
        }
    }
}

// Shows a date header when the item at index starts a new day.
@Composable
fun DateItemOrNull(
    lazyPagingItems: LazyPagingItems<History>,
    index: Int
) {
    // A null item is a placeholder that is not loaded yet, so no header is drawn for it.
    val current = lazyPagingItems[index] ?: return
    val showDate = if (index == 0) {
        true
    } else {
        // If the previous row is still a placeholder, the header is skipped rather than guessed,
        // so it can appear only once that row loads.
        val previous = lazyPagingItems[index - 1] ?: return
        !previous.date.isSameDay(current.date)
    }

    // For example, two entries from the same day at indices 4 and 5 give a header above 4 only,
    // assuming 4 differs from 3.
    if (!showDate) {
        return
    }

    Text(
        text = current.date.toDateString(),
        modifier = Modifier
            .height(56.dp)
            .padding(horizontal = 16.dp)
            .wrapContentHeight(Alignment.CenterVertically),
        fontWeight = FontWeight.Bold,
        fontSize = 20.sp
    )
}

@Composable
fun HistoryItem(history: History, onClick: () -> Unit, onDeleteItem: () -> Unit) {
    Row(
        modifier = Modifier.clickable { onClick() },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.padding(16.dp)
        ) {
            // The favicon is looked up by the entry's URL; without a cached bitmap the generic
            // vector icon is shown instead.
            val iconBitmap = IconMap.get(history.url)?.asImageBitmap()
            if (iconBitmap == null) {
                Icon(
                    imageVector = Icons.Default.NetworkCell,
                    contentDescription = "Folder",
                    modifier = Modifier.size(32.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            } else {
                Image(
                    bitmap = iconBitmap,
                    contentDescription = history.url,
                    modifier = Modifier.size(32.dp)
                )
            }
        }

        // Weight 1 lets the text column take all width left after the icon and button, so long
        // titles ellipsize instead of pushing the delete button off the row.
        Column(
            modifier = Modifier.weight(1f),
        ) {
            Text(
                text = history.title,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = history.url,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.labelLarge,
            )
        }

        // The delete button has its own click target, separate from the row's click handler.
        IconButton(
            onClick = { onDeleteItem() },
        ) {
            deleteIcon()
        }
    }

}
