/*
 * Hosts the whole browser UI in one Compose activity. Until the intro's preference flag is set, it
 * hands over to the intro screens. Otherwise it draws edge to edge, routes back presses and
 * ACTION_VIEW links, and composes the theme, the shared view model, a bottom drawer and every
 * routed page. Each entry of the companion page list is composed through Page with its route and
 * the arguments PageController holds for it. ImeHeight publishes the keyboard height to the view
 * model on each composition.
 */
package com.ralbetra.browser

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.core.view.WindowCompat
import com.ralbetra.browser.persist.Settings
import com.ralbetra.browser.tab.TabManager
import com.ralbetra.browser.ui.AppViewModel
import com.ralbetra.browser.ui.LocalViewModel
import com.ralbetra.browser.ui.composable.widget.AlertBottomSheet
import com.ralbetra.browser.ui.composable.widget.StatusBar
import com.ralbetra.browser.ui.composable.widget.TSBottomDrawer
import com.ralbetra.browser.ui.composable.widget.page.Page
import com.ralbetra.browser.ui.composable.widget.page.PageController
import com.ralbetra.browser.ui.home.MainActivityPages
import com.ralbetra.browser.ui.theme.MangoBrowserTheme
import com.ralbetra.browser.via.firstrun.FirstScreenActivity

class MainActivity : ComponentActivity() {
    private val viewModel: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // First run: the intro screens set HasIntroed when they finish
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("HasIntroed", false)) {
            startActivity(Intent(this, FirstScreenActivity::class.java))
            // finish takes this activity off the back stack, so back from the intro does not
            // return here; the return skips the rest of setup.
            finish()
            return
        }
        // Pages draw under the system bars (StatusBar pads the top); the keyboard is measured below
        WindowCompat.setDecorFitsSystemWindows(window, false)
        onBackPressedDispatcher.addCallback(this) { onBack() }
        // The launching intent may already carry a link; later links arrive through onNewIntent.
        openViewIntent(intent)
        setContent {
            // Dark when either the stored setting or the system asks for it; reading darkModeState
            // here recomposes the theme when it changes.
            MangoBrowserTheme(useDarkTheme = Settings.darkModeState.value || isSystemInDarkTheme()) {
                CompositionLocalProvider(LocalViewModel provides viewModel) {
                    ImeHeight(viewModel)
                    TSBottomDrawer(drawerState = AlertBottomSheet.drawerState) {
                        Column(Modifier.fillMaxSize().navigationBarsPadding()) {
                            StatusBar()
                            // weight(1f) gives the pages all the height left below the status bar.
                            Box(Modifier.weight(1f)) {
                                for ((route, page) in pages) {
                                    Page(route) { page(PageController.args(route)) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openViewIntent(intent)
    }

    /** A link opened with this browser loads in the current tab. */
    private fun openViewIntent(intent: Intent?) {
        // Proceeds only for ACTION_VIEW with data; a null intent, another action or missing data
        // returns.
        val url = intent?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString ?: return
        viewModel.onGo(url, this)
    }

    /** Back goes up one page, then back in the current tab, then leaves the app. */
    private fun androidx.activity.OnBackPressedCallback.onBack() {
        if (PageController.navigateUp()) return
        if (TabManager.currentTab.value?.onBackPressed() == true) return
        // Disabling this callback before re-dispatching lets the dispatcher reach the default back
        // action instead of calling onBack again in a loop; it is enabled again for the next
        // press.
        isEnabled = false
        onBackPressedDispatcher.onBackPressed()
        isEnabled = true
    }

    companion object {
        /** One page per route; callers open them with PageController.navigate(route, args...). */
        private val pages = with(MainActivityPages) {
            listOf(
                PageController.MAIN to mainPage,
                "downloads" to downloadPage,
                "bookmarks" to bookmarkPage,
                "history" to historyPage,
                "settings" to settingsPage,
                "addFolder" to addFolder,
                "editBookmark" to editBookmark,
                "via" to viaProfile,
            )
        }
    }
}

/** Keeps the view model's keyboard height (above the navigation bar) current. */
@Composable
private fun ImeHeight(viewModel: AppViewModel) {
    val density = LocalDensity.current
    // Pixels; e.g. a 900 px keyboard over a 130 px navigation bar gives 770, and with the keyboard
    // hidden 0 - 130 = -130, which the next line coerces to 0.
    val height = WindowInsets.ime.getBottom(density) - WindowInsets.navigationBars.getBottom(density)
    // SideEffect writes after a successful composition rather than during it.
    SideEffect { viewModel.imeHeightState.value = height.coerceAtLeast(0).toFloat() }
}
