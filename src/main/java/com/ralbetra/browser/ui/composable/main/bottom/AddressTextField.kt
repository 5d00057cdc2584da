/*
 * Draws the address bar and links its focus to a shared UIState. Gaining focus switches to Search,
 * and any other state clears focus on each recomposition. The hint is the current tab's title, or
 * its network URL when the title is blank or equal to the URL, or else a string resource. Pressing
 * Go runs onGo, which leaves Search, passes the typed text to the view model and empties the
 * field.
 */
package com.ralbetra.browser.ui.composable.main.bottom

import android.content.Context
import android.webkit.URLUtil
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.ralbetra.browser.R
import com.ralbetra.browser.ext.logD
import com.ralbetra.browser.persist.IconMap
import com.ralbetra.browser.tab.TabManager
import com.ralbetra.browser.ui.AppViewModel
import com.ralbetra.browser.ui.LocalViewModel
import com.ralbetra.browser.ui.composable.widget.TSTextField
import com.ralbetra.browser.ui.home.UIState
import kotlinx.coroutines.launch

@Composable
fun AddressTextField(modifier: Modifier, uiState: MutableState<UIState>) {
    val viewModel = LocalViewModel.current
    val addressBar = viewModel.addressText
    val currentTab = TabManager.currentTab.value
    val url = currentTab?.urlState?.value
    val tabTitle = currentTab?.titleState?.value
    // Fall back to the URL as hint when the title is missing or just repeats it
    val title = if (tabTitle.isNullOrBlank() || tabTitle == url
    ) {
        if (URLUtil.isNetworkUrl(url)) {
            url
        } else {
            null
        }
    } else {
        tabTitle
    }
    val siteIcon = IconMap.get(url ?: "")
    val focusManager = LocalFocusManager.current
    val coroutineScope = rememberCoroutineScope()
    val requester = FocusRequester()
    // This runs on every recomposition, so moving uiState away from Search from anywhere drops
    // focus from the field.
    if (uiState.value != UIState.Search) {
        focusManager.clearFocus()
    }
    val context = LocalContext.current
    TSTextField(
        modifier = modifier.focusRequester(requester),
        text = addressBar,
        hint = title ?: stringResource(R.string.address_bar),
        onImeAction = {
            onGo(uiState, viewModel, addressBar, context, focusManager)
        },
        onFocusChanged = {
            if (it.isFocused) {
                uiState.value = UIState.Search
            } else {
                // Losing focus while still in Search pulls focus back. A caller must set uiState
                // to another value before clearing focus, as onGo does, or the field refocuses
                // itself.
                if (uiState.value == UIState.Search) {
                    logD("search mode enabled")
                    coroutineScope.launch {
                        requester.requestFocus()
                    }
                }
            }
        },
        leadingIcon = when (uiState.value) {
            UIState.Search -> {
                {
                    Icon(
                        Icons.Default.Search, "Search",
                        modifier = Modifier.size(20.dp),
                    )
                }
            }

            else -> {
                {
                    // Outside Search, this shows the bitmap stored in IconMap for the URL. It
                    // falls back to a light grey info icon when no bitmap is stored.
                    siteIcon?.let {
                        Image(
                            it.asImageBitmap(),
                            url, modifier = Modifier.size(20.dp)
                        )
                    }
                        ?: Icon(
                            Icons.Default.Info, "Info", modifier = Modifier.size(20.dp),
                            tint = Color.LightGray
                        )
                }
            }
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Go)
    )
}

private fun onGo(
    uiState: MutableState<UIState>,
    viewModel: AppViewModel,
    addressBarState: MutableState<TextFieldValue>,
    context: Context,
    focusManager: FocusManager
) {
    // uiState must leave Search before clearFocus runs below. Otherwise the focus-loss handler
    // still sees Search and requests focus again.
    uiState.value = UIState.Main
    // The text is read here, before the next line resets the field to an empty value.
    viewModel.onGo(addressBarState.value.text, context)
    addressBarState.value = TextFieldValue()
    focusManager.clearFocus()
}
