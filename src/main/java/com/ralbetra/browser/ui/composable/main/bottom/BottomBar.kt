/*
 * Draws the browser's bottom bar, choosing between two rows of controls based on the view model's
 * UI state and on whether the current tab is the home page. The whole column is shifted up by the
 * keyboard height held in the view model. The first row shows five equal-width navigation buttons.
 * The second row centres an address field, with buttons around it that appear or hide depending on
 * whether the state is Main, Search or TabList.
 */
package com.ralbetra.browser.ui.composable.main.bottom

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.ralbetra.browser.tab.TabManager
import com.ralbetra.browser.ui.LocalViewModel
import com.ralbetra.browser.ui.composable.main.LocalMainDrawerState
import com.ralbetra.browser.ui.composable.main.drawer.BackButton
import com.ralbetra.browser.ui.composable.main.drawer.ForwardButton
import com.ralbetra.browser.ui.composable.widget.Center
import com.ralbetra.browser.ui.home.UIState

@Composable
fun BottomBar() {
    val model = LocalViewModel.current
    val tab = TabManager.currentTab.value
    val uiState = model.uiState
    val drawerState = LocalMainDrawerState.current
    // True only in Main state with no tab or a home tab; for example, Main with an ordinary page
    // open gives false, so the address row shows with back, tab and forward around the field.
    val showMain = uiState.value == UIState.Main && (tab == null || tab.isHome)
    Column(
        // Lift the bar above the on-screen keyboard
        modifier = Modifier.graphicsLayer {
            // A negative translation moves the bar upward, so a keyboard 300 px tall gives -300f;
            // being a graphics-layer translation, it moves the drawing without changing layout.
            translationY = -model.imeHeightState.value.toFloat()
        }
    ) {
        // This condition and the one on the second row are opposites, so only one row stays
        // visible once the animations finish.
        AnimatedVisibility(showMain) {
            Row(
                modifier = Modifier
                    .height(56.dp)
                    .background(MaterialTheme.colorScheme.surface),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Center(Modifier.weight(1f)) { this@Row.BackButton() }
                Center(Modifier.weight(1f)) { TabButton(uiState) }
                Center(Modifier.weight(1f)) { this@Row.ForwardButton() }
                Center(Modifier.weight(1f)) { HistoryButton() }
                Center(Modifier.weight(1f)) { MoreButton(drawerState) }
            }
        }
        AnimatedVisibility(!showMain) {
            Row(
                modifier = Modifier
                    .height(56.dp)
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(start = if (uiState.value == UIState.Search) 8.dp else 0.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AnimatedVisibility(uiState.value == UIState.Main) { BackButton() }
                AnimatedVisibility(uiState.value == UIState.Main) { TabButton(uiState) }
                AnimatedVisibility(uiState.value == UIState.TabList) { HomeButton() }
                AnimatedVisibility(uiState.value == UIState.TabList) { NewTab(uiState) }
                // Always visible and given all leftover width; in TabList it stays empty, pushing
                // the More button to the far end.
                AnimatedVisibility(true, Modifier.weight(1f)) {
                    if (uiState.value != UIState.TabList) {
                        AddressTextField(Modifier.fillMaxSize(), uiState)
                    }
                }
                // In Search, Cancel takes the place of More, which the last entry hides in that
                // state.
                AnimatedVisibility(uiState.value == UIState.Search) { CancelButton(uiState) }
                AnimatedVisibility(uiState.value == UIState.Main) { ForwardButton() }
                AnimatedVisibility(uiState.value != UIState.Search) { MoreButton(drawerState) }
            }
        }
    }
}
