/*
 * Holds the bottom bar's buttons. Each button reads shared state (TabManager's tabs, the view
 * model's uiState, PageController, the download badge) and changes it on click. No button keeps
 * state of its own. Buttons that switch views set uiState, and MainPage picks the main page, the
 * search list or the tab list from that value.
 */
package com.ralbetra.browser.ui.composable.main.bottom

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbetra.browser.R
import com.ralbetra.browser.download.DownloadHandler
import com.ralbetra.browser.tab.TabManager
import com.ralbetra.browser.tab.active
import com.ralbetra.browser.ui.LocalViewModel
import com.ralbetra.browser.ui.composable.main.drawer.TSDrawer
import com.ralbetra.browser.ui.composable.widget.BottomDrawerState
import com.ralbetra.browser.ui.composable.widget.page.PageController
import com.ralbetra.browser.ui.home.UIState

/** The number of tabs in a box; opens the tab list. */
@Composable
fun TabButton(uiState: MutableState<UIState>) {
    IconButton(onClick = { uiState.value = UIState.TabList }) {
        // A 22 dp box with a 1.5 dp rounded border in the current content color, so the outline
        // follows the bar's theme.
        Box(
            Modifier
                .size(22.dp)
                .border(1.5.dp, LocalContentColor.current, RoundedCornerShape(4.dp)),
            contentAlignment = Alignment.Center
        ) {
            Text(TabManager.tabs.size.toString(), fontSize = 12.sp)
        }
    }
}

/** Opens the history page. */
@Composable
fun HistoryButton() {
    IconButton(onClick = { PageController.navigate("history") }, content = historyIcon)
}

/** Opens the main drawer; the badge shows a new download or that another browser is default. */
@Composable
fun MoreButton(drawerState: BottomDrawerState) {
    // The badge shows when either flag is true. Both are read from state values, so the button
    // recomposes when either one changes.
    val badge = DownloadHandler.showDownloadingBadge.value || LocalViewModel.current.defaultBrowserBadgeState.value
    // The drawer's content is supplied when it opens, and TSDrawer gets the same state so its
    // items can close it.
    IconButton(onClick = { drawerState.open { TSDrawer(drawerState) } }) {
        BadgedBox(badge = { if (badge) Badge() }) {
            Icon(Icons.Default.MoreVert, contentDescription = "More")
        }
    }
}

/** Shows the new-tab page in the current tab and leaves the tab list. */
@Composable
fun HomeButton() {
    val viewModel = LocalViewModel.current
    // goHome runs only when there is a current tab, but uiState is reset either way, which closes
    // the tab list or search list.
    IconButton(onClick = {
        TabManager.currentTab.value?.goHome()
        viewModel.uiState.value = UIState.Main
    }) {
        Icon(Icons.Outlined.Home, contentDescription = "Home")
    }
}

@Composable
fun NewTab(uiState: MutableState<UIState>) {
    val context = LocalContext.current
    IconButton(onClick = {
        TabManager.newTab(context).apply {
            goHome()
            active()
        }
        uiState.value = UIState.Main
    }) {
        Icon(Icons.Default.Add, contentDescription = "New tab")
    }
}

@Composable
fun CancelButton(uiState: MutableState<UIState>) {
    // Cancel only leaves the current list; no tab or page is changed.
    TextButton(onClick = { uiState.value = UIState.Main }) {
        Text(stringResource(R.string.cancel))
    }
}
