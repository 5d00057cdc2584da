/*
 * Builds a bottom drawer's content: a 48 dp row of navigation and page actions, then privacy
 * content, then a grid of menu items. The drawer state passed in goes only to the find-in-page
 * item.
 */
package com.ralbetra.browser.ui.composable.main.drawer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralbetra.browser.ui.composable.widget.BottomDrawerState

@Composable
fun TSDrawer(drawerState: BottomDrawerState) {
    // Children sit left to right in call order, aligned to the row's top edge, and the row spans
    // the full width.
    Row(
        modifier = Modifier
            .height(48.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        BackButton()
        ForwardButton()
        AddBookmarkButton()
        ShareButton()
    }
    PrivacyContent()
    // Eight items in four fixed columns make exactly two full rows, and the grid has 8 dp padding
    // on every side.
    LazyVerticalGrid(columns = GridCells.Fixed(4), modifier = Modifier.padding(8.dp)) {
        item { ViewBookmark() }
        item { ViewDownloads() }
        item { FindInPageItem(drawerState) }
        item { IncognitoItem() }
        item { SettingsItem() }
        item { HelpItem() }
        item { DesktopSiteItem() }
        item { CloseAllTabsItem() }
    }
}
