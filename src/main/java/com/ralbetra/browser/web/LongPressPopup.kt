/*
 * Shows a small card menu for the current tab's long-press state, positioned at its x and y
 * offsets, with the pressed URL as a header and three actions on that URL. Each action row hides
 * the state before it runs the action, so the card closes whichever row is chosen.
 */
package com.ralbetra.browser.web

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.ralbetra.browser.R
import com.ralbetra.browser.tab.TabManager
import com.ralbetra.browser.tab.active
import com.ralbetra.browser.ui.LocalViewModel
import com.ralbetra.browser.ui.home.hidePopup

/**
 * The popup of a long press on a link or image of the current tab's page, at the press position;
 * every choice and a tap outside hide it.
 */
@Composable
fun LongPressPopup() {
    // Nothing is drawn when no tab is current or when the tab's long-press state is not marked as
    // shown.
    val tab = TabManager.currentTab.value ?: return
    val info = tab.longPressState.value
    if (!info.show) return
    val viewModel = LocalViewModel.current
    val context = LocalContext.current
    val item: @Composable (Int, () -> Unit) -> Unit = { text, onClick ->
        Text(
            stringResource(text),
            Modifier
                .clickable {
                    // The popup is hidden before the chosen action runs, so it closes even when
                    // the action switches to another tab.
                    info.hidePopup()
                    onClick()
                }
                .padding(16.dp)
        )
    }
    Popup(offset = IntOffset(info.xOffset, info.yOffset), onDismissRequest = { info.hidePopup() }) {
        Card(Modifier.width(200.dp)) {
            Column {
                // The header shows info.extra on a single line. The same string is the URL that
                // every action below uses.
                Text(info.extra, Modifier.padding(16.dp), maxLines = 1)
                item(R.string.tabs_open_new_tab) {
                    // A new tab is created from the composition's context, starts loading the
                    // pressed URL, and then has active() called on it.
                    TabManager.newTab(context).apply {
                        loadUrl(info.extra)
                        active()
                    }
                }
                item(R.string.tabs_copy_link) { viewModel.copy(info.extra) }
                item(R.string.tabs_share) { viewModel.share(info.extra) }
            }
        }
    }
}
