/*
 * Builds the browser's main screen. It provides a remembered BottomDrawerState through
 * LocalMainDrawerState, so the bottom bar and the drawer items share one drawer. Above the bottom
 * bar is the page area, which shows the current tab's WebView. It shows the new-tab page instead
 * when there is no tab, no view, or the tab is home. The search list or tab list is laid over the
 * page when the view model's uiState selects it.
 */
package com.ralbetra.browser.ui.composable.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.ralbetra.browser.ext.removeFromParent
import com.ralbetra.browser.tab.TabManager
import com.ralbetra.browser.ui.LocalViewModel
import com.ralbetra.browser.ui.composable.main.bottom.BottomBar
import com.ralbetra.browser.ui.composable.widget.BottomDrawerState
import com.ralbetra.browser.ui.composable.widget.TSBottomDrawer
import com.ralbetra.browser.ui.home.UIState
import com.ralbetra.browser.web.LongPressPopup

/** The main page's drawer (TSDrawer), opened by the bottom bar's more button. */
val LocalMainDrawerState = staticCompositionLocalOf { BottomDrawerState() }

/**
 * The current tab's page (or NewTabPage for a home tab), the search list or the tab list over it
 * by UIState, and the bottom bar; all inside the main drawer.
 */
@Composable
fun MainPage() {
    val viewModel = LocalViewModel.current
    // Remembered so the drawer's open state survives recomposition; it replaces the default value
    // of LocalMainDrawerState.
    val drawerState = remember { BottomDrawerState() }
    CompositionLocalProvider(LocalMainDrawerState provides drawerState) {
        TSBottomDrawer(drawerState = drawerState) {
            Column(Modifier.fillMaxSize()) {
                // weight(1f) gives the page area all the height the bottom bar leaves.
                Box(Modifier.weight(1f)) {
                    val tab = TabManager.currentTab.value
                    val view = tab?.view
                    if (tab == null || view == null || tab.isHome) {
                        NewTabPage()
                    } else {
                        // key(tab) gives each tab its own AndroidView node, so switching tabs
                        // builds a new node for the new view instead of reusing the old one.
                        key(tab) {
                            // The factory first detaches the WebView from its former parent,
                            // because an Android view can have only one parent and adding it again
                            // would throw.
                            AndroidView({ view.apply { removeFromParent() } }, Modifier.fillMaxSize())
                        }
                        LongPressPopup()
                    }
                    // Drawn after the page in the same Box, so the list lies on top of the page.
                    when (viewModel.uiState.value) {
                        UIState.Search -> SearchList()
                        UIState.TabList -> TabList()
                        UIState.Main -> Unit
                    }
                }
                BottomBar()
            }
        }
    }
}
