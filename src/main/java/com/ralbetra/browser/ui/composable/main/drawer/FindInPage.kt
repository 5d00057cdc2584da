/*
 * Shows a find-in-page bar that searches the current tab's view as the user types, steps backward
 * and forward through matches, and closes its bottom drawer. The tab is read from TabManager on
 * each composition and is used by every action. Highlights are cleared when the bar leaves
 * composition, when the close button is pressed, and on any recomposition while AlertBottomSheet's
 * drawer reports closed.
 */
package com.ralbetra.browser.ui.composable.main.drawer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.ralbetra.browser.R
import com.ralbetra.browser.tab.TabManager
import com.ralbetra.browser.ui.composable.widget.AlertBottomSheet
import com.ralbetra.browser.ui.composable.widget.BottomDrawerState
import com.ralbetra.browser.ui.composable.widget.TSTextField
import kotlinx.coroutines.launch

/**
 *
 * 页内搜索
 * @Description : 页内搜索
 *
 */
@Composable
fun FindInPage(drawerState: BottomDrawerState) {
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val searchText = remember { mutableStateOf(TextFieldValue()) }
    val focusRequester = remember { FocusRequester() }
    // May be null, in which case every find call below does nothing.
    val tabItem = TabManager.currentTab.value

    // Keyed on Unit, so the focus request runs only once, when the bar enters composition. The
    // dispose handler uses the tab captured at that moment, even if the current tab has since
    // changed.
    DisposableEffect(Unit) {
        focusRequester.requestFocus()
        onDispose {
            tabItem?.view?.clearMatches()
        }
    }

    // Runs on every recomposition. It checks AlertBottomSheet's shared drawer state, not the
    // drawerState parameter passed to this composable.
    if (AlertBottomSheet.drawerState.isClosed) {
        tabItem?.view?.clearMatches()
    }

    Row(
        modifier = Modifier
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        TSTextField(
            modifier = Modifier
                .weight(1f)
                .focusRequester(focusRequester)
                .padding(start = 12.dp),
            text = searchText,
            hint = stringResource(id = R.string.find_in_page),
            leadingIcon = {
                Icon(
                    painter = painterResource(id = R.drawable.ic_search),
                    contentDescription = null,
                )
            },
            keyboardActions = KeyboardActions(
                onSearch = { focusManager.clearFocus() }
            ),
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Search
            ),
            onValueChange = {
                tabItem?.view?.findAllAsync(searchText.value.text)
            },
        )

        // Passing false steps backward to the previous match, matching the upward icon.
        IconButton(
            onClick = {
                tabItem?.view?.findNext(false)
            }
        ) {
            Icon(
                modifier = Modifier
                    .size(20.dp),
                painter = painterResource(id = R.drawable.ic_top),
                contentDescription = null,
            )
        }

        // Passing true steps forward to the next match.
        IconButton(
            onClick = {
                tabItem?.view?.findNext(true)
            }
        ) {
            Icon(
                modifier = Modifier
                    .size(20.dp),
                painter = painterResource(id = R.drawable.ic_bottom),
                contentDescription = null,
            )
        }

        // Highlights are cleared first, so they do not stay on the page after the drawer closes.
        IconButton(
            onClick = {
                tabItem?.view?.clearMatches()
                scope.launch {
                    // Closing runs in a coroutine from the composable's scope, so the click
                    // handler returns immediately.
                    drawerState.close()
                }
            },
        ) {
            Icon(
                modifier = Modifier
                    .size(18.dp),
                painter = painterResource(id = R.drawable.ic_close),
                contentDescription = null,
            )
        }
    }
}
