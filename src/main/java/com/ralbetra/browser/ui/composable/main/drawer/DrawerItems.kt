/*
 * Builds the items of the main drawer. Two private DrawerItem overloads draw an icon above a
 * label. The overload that takes a vector and a string id tints both with the primary color when
 * on is true. Most items wrap their action with closeDrawer, which closes the drawer in a
 * coroutine and runs the action once closing finishes. FindInPageItem closes a drawer state passed
 * in, and IncognitoItem toggles its setting without closing.
 */
package com.ralbetra.browser.ui.composable.main.drawer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bookmarks
import androidx.compose.material.icons.outlined.DesktopWindows
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Tab
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbetra.browser.R
import com.ralbetra.browser.persist.Settings
import com.ralbetra.browser.tab.TabManager
import com.ralbetra.browser.tab.active
import com.ralbetra.browser.ui.LocalViewModel
import com.ralbetra.browser.ui.composable.main.LocalMainDrawerState
import com.ralbetra.browser.ui.composable.widget.AlertBottomSheet
import com.ralbetra.browser.ui.composable.widget.BottomDrawerState
import com.ralbetra.browser.ui.composable.widget.page.PageController
import com.ralbetra.browser.ui.home.UIState
import kotlinx.coroutines.launch

/**
 * The desktop toggle counts as on only when the WebView's user agent equals this string exactly.
 */
private const val DESKTOP_UA =
    "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"

@Composable
private fun DrawerItem(icon: @Composable () -> Unit, label: @Composable () -> Unit, onClick: () -> Unit) {
    // The whole column is the click target, icon and label together.
    Column(
        Modifier
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        icon()
        label()
    }
}

@Composable
private fun DrawerItem(icon: ImageVector, label: Int, on: Boolean = false, onClick: () -> Unit) {
    // When on is true, the icon and label are tinted with the primary color; otherwise they keep
    // the surrounding content color.
    val color = if (on) MaterialTheme.colorScheme.primary else LocalContentColor.current
    DrawerItem({ Icon(icon, contentDescription = null, tint = color) }, {
        Text(stringResource(label), color = color, fontSize = 12.sp, maxLines = 1)
    }, onClick)
}

/** Closes the main drawer, then runs [then]. */
@Composable
private fun closeDrawer(then: () -> Unit = {}): () -> Unit {
    val drawerState = LocalMainDrawerState.current
    // The scope belongs to the calling item's composition, so a pending close and action are
    // cancelled if the item leaves composition.
    val scope = rememberCoroutineScope()
    return {
        // then runs in the same coroutine after close returns, so navigation or a dialog starts
        // only once the drawer has closed.
        scope.launch {
            drawerState.close()
            then()
        }
    }
}

@Composable
fun ViewBookmark() {
    DrawerItem(Icons.Outlined.Bookmarks, R.string.tabs_bookmarks, onClick = closeDrawer { PageController.navigate("bookmarks") })
}

@Composable
fun ViewDownloads() {
    DrawerItem(Icons.Outlined.Download, R.string.downloads, onClick = closeDrawer { PageController.navigate("downloads") })
}

@Composable
fun FindInPageItem(drawerState: BottomDrawerState) {
    val scope = rememberCoroutineScope()
    DrawerItem(Icons.Outlined.Search, R.string.find_in_page) {
        // The drawer passed in closes before the find-in-page sheet opens in AlertBottomSheet.
        scope.launch {
            drawerState.close()
            AlertBottomSheet.open { FindInPage(AlertBottomSheet.drawerState) }
        }
    }
}

/** Incognito: visits are not written to history while it is on. */
@Composable
fun IncognitoItem() {
    DrawerItem({ IncognitoIcon() }, { IncognitoLabel() }) {
        // Flips the setting in place, and the drawer stays open so the new tint is visible.
        Settings.incognitoState.value = !Settings.incognitoState.value
    }
}

@Composable
fun SettingsItem() {
    DrawerItem(Icons.Outlined.Settings, R.string.tabs_settings, onClick = closeDrawer { PageController.navigate("settings") })
}

@Composable
fun HelpItem() {
    val context = LocalContext.current
    DrawerItem(Icons.Outlined.HelpOutline, R.string.tabs_help, onClick = closeDrawer {
        // Built after the drawer closes; the OK button only dismisses the sheet.
        AlertBottomSheet.Builder(context)
            .apply {
                setMessage(context.getString(R.string.tabs_help_message))
                setPositiveButton(android.R.string.ok) { }
            }
            .show()
    })
}

/** Reloads the current page with a desktop user agent, or back with the default one. */
@Composable
fun DesktopSiteItem() {
    // Null when there is no current tab or it has no view. In that case the item shows as off, and
    // its click only closes the drawer, because the action returns before changing anything.
    val view = TabManager.currentTab.value?.view
    // Keyed on the view, so switching tabs recomputes the on state from the new view's user agent.
    val desktop = remember(view) { mutableStateOf(view?.settings?.userAgentString == DESKTOP_UA) }
    DrawerItem(Icons.Outlined.DesktopWindows, R.string.tabs_desktop_site, desktop.value, closeDrawer {
        val settings = view?.settings ?: return@closeDrawer
        desktop.value = !desktop.value
        // A null user agent restores the WebView's default. Wide viewport and overview mode follow
        // the toggle, so in desktop mode pages lay out at desktop width and zoom out to fit.
        settings.userAgentString = if (desktop.value) DESKTOP_UA else null
        settings.useWideViewPort = desktop.value
        settings.loadWithOverviewMode = desktop.value
        // Reloading makes the page load again with the new user agent and layout settings.
        view.reload()
    })
}

@Composable
fun CloseAllTabsItem() {
    val context = LocalContext.current
    val viewModel = LocalViewModel.current
    DrawerItem(Icons.Outlined.Tab, R.string.tabs_close_all, onClick = closeDrawer {
        // Copied with toList, so removing tabs does not change the list being iterated.
        TabManager.tabs.toList().forEach { TabManager.remove(it) }
        // A new home tab is opened and made active, so a tab remains after all the others are
        // closed.
        TabManager.newTab(context).apply {
            goHome()
            active()
        }
        viewModel.uiState.value = UIState.Main
    })
}
