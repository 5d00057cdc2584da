/*
 * Shows the browser's settings as rows inside a TSBottomDrawer: the search engine, ad blocking,
 * third-party cookies, clearing browse data and the default browser. The search-engine and
 * clear-data rows open their content in that drawer. Each switch keeps its value in remembered
 * state, taken once from Settings, and hands every toggle to a setter. The default-browser switch
 * is never set from its own toggle: a lifecycle observer writes its state, and tapping it only
 * runs the handler from OpenDefaultBrowserSetting.
 */
package com.ralbetra.browser.ui.composable.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.ralbetra.browser.R
import com.ralbetra.browser.persist.Settings
import com.ralbetra.browser.ui.LocalViewModel
import com.ralbetra.browser.ui.composable.widget.BottomDrawerState
import com.ralbetra.browser.ui.composable.widget.TSAppBar
import com.ralbetra.browser.ui.composable.widget.TSBottomDrawer

@Composable
fun SettingsPage() {
    val viewModel = LocalViewModel.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // One drawer state serves both the search-engine row and the clear-data row, so they open
    // their content in the same TSBottomDrawer.
    val state = remember { BottomDrawerState() }
    // These values are read from Settings only when the page enters composition, so a change made
    // elsewhere shows only after the page is composed again.
    val checkedItem = remember { mutableStateOf(Settings.searchEngine) }
    val adblock = remember { mutableStateOf(Settings.adblock) }
    val cookies = remember { mutableStateOf(Settings.acceptThirdPartyCookies) }
    val isDefaultBrowser = remember { mutableStateOf(viewModel.isDefaultBrowser()) }
    val lifecycleOwner = LocalLifecycleOwner.current

    // The default browser is changed in the system settings; it is read again on every lifecycle
    // event, such as the resume on coming back.
    DisposableEffect(lifecycleOwner) {
        val observer = DefaultBrowserObserver(isDefaultBrowser, viewModel)
        lifecycleOwner.lifecycle.addObserver(observer)
        // DisposableEffect runs the returned result when lifecycleOwner changes or the page leaves
        // composition. It is built from the same owner and observer that were just added.
        SettingsPageOnDispose(lifecycleOwner, observer)
    }

    TSBottomDrawer(drawerState = state) {
        Scaffold { padding ->
            Column(Modifier.padding(padding)) {
                TSAppBar(stringResource(R.string.storage_settings))
                SettingRow(
                    stringResource(R.string.storage_search_engine), checkedItem.value.name,
                    OpenSearchEngineDrawer(checkedItem, state, scope)
                )
                // The state is written before SetAdblock, so the switch shows the new value at
                // once, whatever SetAdblock then does.
                SwitchRow(stringResource(R.string.storage_adblock), adblock.value) {
                    adblock.value = it
                    SetAdblock(it)
                }
                SwitchRow(stringResource(R.string.storage_third_party_cookies), cookies.value) {
                    cookies.value = it
                    SetAcceptThirdPartyCookies(it)
                }
                // A null summary means this row shows only its title.
                SettingRow(stringResource(R.string.clear_browse_data), null, OpenClearCacheDrawer(state, context, scope))
                val openDefault = OpenDefaultBrowserSetting(viewModel, context)
                // The toggled value is ignored. Tapping only opens the setting, and the switch
                // flips only when the observer reads isDefaultBrowser again.
                SwitchRow(stringResource(R.string.storage_default_browser), isDefaultBrowser.value) { openDefault() }
            }
        }
    }
}

@Composable
private fun SettingRow(title: String, summary: String?, onClick: () -> Unit) {
    // clickable comes before padding in the chain, so the padded area around the text is also
    // tappable.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text(title)
        summary?.let { Text(it, style = MaterialTheme.typography.labelLarge) }
    }
}

@Composable
private fun SwitchRow(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        Modifier.height(56.dp).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the title all the width the Switch leaves, which pushes the Switch to
        // the end of the row.
        Text(title, Modifier.weight(1f))
        Switch(checked, onCheckedChange)
    }
}
