/*
 * Builds the search screen: a scrolling list with a voice-search entry and past searches, then an
 * optional row to search the clipboard text, then a card for the current tab's web page. Each tap
 * that navigates calls viewModel.onGo and then sets uiState to UIState.Main, which leaves this
 * screen. The column is padded at the bottom by the keyboard height from the view model, so the
 * lower rows sit above the keyboard. The view model, TabManager and the clipboard are read again
 * on every recomposition.
 */
package com.ralbetra.browser.ui.composable.main

import android.webkit.URLUtil
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ralbetra.browser.R
import com.ralbetra.browser.ext.isUrl
import com.ralbetra.browser.tab.Tab
import com.ralbetra.browser.tab.TabManager
import com.ralbetra.browser.ui.AppViewModel
import com.ralbetra.browser.ui.home.UIState
import com.ralbetra.browser.ui.LocalViewModel as localViewModel

@Composable
fun SearchList() {
    val viewModel = localViewModel.current
    val context = LocalContext.current
    val searchList = viewModel.searchList
    val currentTab = TabManager.currentTab.value
    val density = LocalDensity.current
    val clipboard = LocalClipboardManager.current
    // Read once per composition; null when the clipboard holds no text, which hides the clipboard
    // row below.
    val clipboardText = clipboard.getText()

    // Called from the composable body, so it runs on every recomposition of SearchList, not only
    // on first display.
    viewModel.loadSearchHistory()
    Column(modifier = Modifier
        .fillMaxSize()
        .padding(bottom = with(density) {
            viewModel.imeHeightState.value.toDp()
        })
        .background(MaterialTheme.colorScheme.surface))
    {
        // weight(1f) gives the list only the height left over, so the clipboard row and
        // current-page card stay fixed below it instead of scrolling away.
        LazyColumn(Modifier.weight(1f)) {
            item {
                VoiceSearch()
            }
            items(searchList.size) { index ->
                val search = searchList[index]

                Row(Modifier
                    .height(56.dp)
                    .clickable {
                        // Navigation is started before the screen switches to Main, so the page
                        // load is already under way when this list goes away.
                        viewModel.onGo(search.query, context)
                        viewModel.uiState.value = UIState.Main
                    }, verticalAlignment = Alignment.CenterVertically) {

                    Spacer(modifier = Modifier.width(16.dp))

                    // URL queries show their saved favicon, or the Info icon when no bitmap was
                    // stored; plain text queries always show the Search icon.
                    if (search.query.isUrl()) {
                        search.iconBitmap?.let {
                            Image(bitmap = it.asImageBitmap(), contentDescription = search.query, modifier = Modifier.size(32.dp))
                        } ?: run {
                            Icon(imageVector = Icons.Default.Info, contentDescription = search.query, modifier = Modifier.size(32.dp), tint = Color.LightGray)
                        }
                    } else {
                        Icon(imageVector = Icons.Default.Search, contentDescription = search.query, modifier = Modifier.size(32.dp), tint = Color.LightGray)
                    }

                    // Falls back to the raw query when the entry has no title, as with plain text
                    // searches.
                    Text(text = search.title ?: search.query,
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 8.dp), overflow = TextOverflow.Ellipsis)
                    IconButton(
                        onClick = { viewModel.delete(search) }
                    ) {
                        Icon(Icons.Default.Delete, contentDescription = search.query, modifier = Modifier.size(20.dp), tint = Color.LightGray)
                    }
                }
            }
        }
        clipboardText?.let {
            // Whitespace-only text counts as blank, so copying just "  " shows no row.
            if (!it.text.isBlank()) {
                Row(Modifier
                    .height(56.dp)
                    .clickable {
                        viewModel.onGo(it.text, context)
                        viewModel.uiState.value = UIState.Main
                    }, verticalAlignment = Alignment.CenterVertically) {

                    Spacer(modifier = Modifier.width(16.dp))

                    Icon(imageVector = Icons.Default.Search, contentDescription = "Search", modifier = Modifier.size(32.dp), tint = Color.LightGray)
                    Text(stringResource(R.string.click_search), modifier = Modifier.padding(start = 8.dp))
                    // The quotes are separate Text items so only the weighted middle item is cut
                    // with an ellipsis; the closing quote stays visible even for long clipboard
                    // text.
                    Text(" \"")
                    Text(it.text, modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    Text("\"")

                    Spacer(modifier = Modifier.width(16.dp))
                }
            }
        }
        // The card appears only while TabManager has a current tab.
        currentTab?.let {
            CurrentUrl(viewModel, it)
        }
    }
}

@Composable
fun CurrentUrl(viewModel: AppViewModel, tab: Tab) {
    val title = tab.titleState.value
    val url = tab.urlState.value

    // isNetworkUrl accepts only http and https URLs, so file, about or blank addresses show no
    // card at all.
    if (!URLUtil.isNetworkUrl(url)) {
        return
    }

    Row(Modifier.clickable {
        // Returns to Main without calling onGo, so the tab stays on its current page.
        viewModel.uiState.value = UIState.Main
    }) {
        Column(modifier = Modifier
            .weight(1f)
            .padding(horizontal = 16.dp)) {
            Text(title, overflow = TextOverflow.Ellipsis, maxLines = 1)
            Text(url, color = Color.Gray, overflow = TextOverflow.Ellipsis, maxLines = 1)
        }
        // These actions use the title and url read at the top of this composition.
        IconButton(
            onClick = { viewModel.share(url, title) }
        ) {
            Icon(Icons.Default.Share, contentDescription = "", modifier = Modifier.size(20.dp), tint = Color.LightGray)
        }
        IconButton(
            onClick = { viewModel.editInAddressBar(url) }
        ) {
            Icon(Icons.Default.Edit, contentDescription = "", modifier = Modifier.size(20.dp), tint = Color.LightGray)
        }
        IconButton(
            onClick = { viewModel.copy(url) }
        ) {
            Icon(Icons.Default.ContentCopy, contentDescription = "", modifier = Modifier.size(20.dp), tint = Color.LightGray)
        }
    }

}
