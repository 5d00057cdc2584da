/*
 * Drives MainActivity's Compose shell under Robolectric and checks both what is on screen and the
 * singletons behind it: TabManager, PageController, AlertBottomSheet, BottomDrawerState and
 * Settings. Those singletons outlive a single test. The rule chain therefore runs its reset steps
 * first and launches the activity after them. Each test finds nodes by resource strings or content
 * descriptions, clicks them, then asserts on the semantics tree or on the shared state. The dark
 * mode test writes a global setting and turns it off again before it asserts.
 */
package com.ralbetra.browser.shell

import android.graphics.Bitmap
import android.graphics.Canvas
import android.preference.PreferenceManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.ralbetra.browser.App
import com.ralbetra.browser.MainActivity
import com.ralbetra.browser.R
import com.ralbetra.browser.persist.Settings
import com.ralbetra.browser.tab.TabManager
import com.ralbetra.browser.ui.AppViewModel
import com.ralbetra.browser.ui.composable.widget.AlertBottomSheet
import com.ralbetra.browser.ui.composable.widget.BottomDrawerState
import com.ralbetra.browser.ui.composable.widget.page.PageController
import com.ralbetra.browser.via.firstrun.FirstScreenActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    /**
     * Not a rule by itself: it is wrapped by chain, so every reset step below finishes before this
     * rule launches the activity.
     */
    val rule = createAndroidComposeRule<MainActivity>()

    /** A returning user (HasIntroed), touch mode, and app-wide state of earlier tests reset before the start. */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                // Must be set before launch, because with false MainActivity hands off to the
                // first-run screen, as firstRunOpensFirstScreenAndFinishes shows.
                introed(true)
                // As on a phone: clearFocus() must not hand focus to the first field (View.clearFocus)
                InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
                // navigateUp returns true for each page it pops and false at the root, so this
                // loop empties the stack back to the "main" route.
                while (PageController.navigateUp()) Unit
                // close suspends, so runBlocking waits until a sheet left open by an earlier test
                // is fully closed.
                runBlocking { AlertBottomSheet.close() }
                // The ?. skips this when no tab is current yet, such as before the first launch.
                TabManager.currentTab.value?.goHome()
                base.evaluate()
            }
        }
    }.around(rule)

    /**
     * Labels are looked up by resource id, so the tests find the same text the app shows.
     */
    private fun str(id: Int) = App.instance.getString(id)

    /**
     * commit() writes at once rather than in the background, so the flag is in place before any
     * activity reads it.
     */
    private fun introed(value: Boolean) =
        PreferenceManager.getDefaultSharedPreferences(App.instance).edit().putBoolean("HasIntroed", value).commit()

    /**
     * Runs on the UI thread through the dispatcher, so the most recently added enabled callback
     * handles it, as with a real back press.
     */
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun firstRunOpensFirstScreenAndFinishes() {
        // Overrides the chain's true. The activity is built directly because the rule's own
        // activity is already running as a returning user.
        introed(false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The started intent must name the first-run screen, and MainActivity must have finished
        // itself.
        assertEquals(FirstScreenActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startShowsHomeTabWithBottomBar() {
        // A fresh start shows the address pill and the More and history buttons, and the current
        // tab is on its home page.
        rule.onNodeWithText(str(R.string.address_bar)).assertIsDisplayed()
        rule.onNodeWithContentDescription("More").assertIsDisplayed()
        rule.onNodeWithContentDescription("history").assertIsDisplayed()
        assertTrue(TabManager.currentTab.value!!.isHome)
    }

    @Test
    fun searchPillEntersSearchAndCancelReturns() {
        // The pill switches to search, where Cancel appears. Cancelling must remove Cancel and
        // bring the bottom bar back.
        rule.onNodeWithText(str(R.string.address_bar)).performClick()
        rule.onNodeWithText(str(R.string.cancel)).performClick()
        rule.onNodeWithText(str(R.string.cancel)).assertDoesNotExist()
        rule.onNodeWithContentDescription("More").assertIsDisplayed()
    }

    @Test
    fun tabButtonEntersTabListAndHomeLeavesIt() {
        // The tab button shows the tab count as its label, so its text is built from
        // TabManager.tabs.size.
        rule.onNodeWithText("${TabManager.tabs.size}").performClick()
        // Home belongs to the tab list. Once Home is gone and the pill shows again, the main
        // screen is back.
        rule.onNodeWithContentDescription("Home").performClick()
        rule.onNodeWithContentDescription("Home").assertDoesNotExist()
        rule.onNodeWithText(str(R.string.address_bar)).assertIsDisplayed()
    }

    @Test
    fun drawerItemOpensPageThenBackGoesUpThenBackInTab() {
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText(str(R.string.tabs_settings)).performClick()
        // Polls for up to 5000 ms, because the route change is seen through PageController and may
        // not be immediate.
        rule.waitUntil(5000) { PageController.currentRoute.value == "settings" }
        rule.onNodeWithText(str(R.string.address_bar)).assertDoesNotExist()
        // The first back pops the settings page and returns to the main screen.
        back()
        rule.onNodeWithText(str(R.string.address_bar)).assertIsDisplayed()
        val tab = TabManager.currentTab.value!!
        // loadUrl must run on the UI thread. The tab leaves home as soon as it is called, even
        // though the page never loads.
        rule.runOnUiThread { tab.loadUrl("http://127.0.0.1:9/") }
        assertFalse(tab.isHome)
        // With no page open, the second back goes back inside the tab, which returns it to home.
        back()
        assertTrue(tab.isHome)
    }

    @Test
    fun drawerClosesByBackAndBottomBarRidesOnKeyboard() {
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText(str(R.string.tabs_settings)).assertIsDisplayed()
        // Back closes the drawer without leaving the main route.
        back()
        rule.onNodeWithText(str(R.string.tabs_settings)).assertDoesNotExist()
        assertEquals("main", PageController.currentRoute.value)
        val more = rule.onNodeWithContentDescription("More")
        val top = more.fetchSemanticsNode().boundsInRoot.top
        // Reports a keyboard 200 units high through the view model. For example, a More button
        // whose top was at 1800 must move to 1600, within 1 unit.
        rule.runOnUiThread { ViewModelProvider(rule.activity)[AppViewModel::class.java].imeHeightState.value = 200f }
        rule.waitForIdle()
        assertEquals(top - 200f, more.fetchSemanticsNode().boundsInRoot.top, 1f)
    }

    @Test
    fun confirmSheetShowsMessageRunsButtonAndCloses() {
        var confirmed = false
        rule.runOnUiThread {
            // Built on the UI thread. The positive action sets confirmed, so the test can see that
            // clicking OK ran it.
            AlertBottomSheet.Builder(rule.activity).setMessage("Clear all?")
                .setPositiveButton(android.R.string.ok) { confirmed = true }
                .setNegativeButton(android.R.string.cancel) { }
                .show()
        }
        rule.onNodeWithText("Clear all?").assertIsDisplayed()
        rule.onNodeWithText(str(android.R.string.ok)).performClick()
        rule.onNodeWithText("Clear all?").assertDoesNotExist()
        assertTrue(confirmed)
        // The sheet must be closed both on screen and in the shared drawer state.
        assertTrue(AlertBottomSheet.drawerState.isClosed)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun darkModeSettingDarkensTheTheme() {
        // NATIVE graphics mode makes draw() produce real pixels. The bitmap matches the decor
        // view's size.
        val root = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // Dark mode is turned on and Compose is left to recompose before drawing.
        rule.runOnUiThread { Settings.darkModeState.value = true }
        rule.waitForIdle()
        rule.runOnUiThread { root.draw(Canvas(bitmap)) }
        // Turned off before the assert, so a failing check cannot leave dark mode on for later
        // tests.
        rule.runOnUiThread { Settings.darkModeState.value = false }
        // The pixel at x=1, mid height, is compared with a fixed ARGB value written as a signed
        // Int.
        assertEquals(0xFF252525.toInt(), bitmap.getPixel(1, root.height / 2))
    }

    @Test
    fun pageStackGoesUpOnePageAtATime() {
        // The stack is driven directly, with no UI. Two pushes give main, bookmarks, editBookmark.
        // Each navigateUp pops one page, and the third returns false at main.
        PageController.navigate("bookmarks")
        PageController.navigate("editBookmark", "arg")
        // Extra navigate arguments are kept per route and read back through args.
        assertEquals("arg", PageController.args("editBookmark")!![0])
        assertTrue(PageController.navigateUp())
        assertEquals("bookmarks", PageController.currentRoute.value)
        assertTrue(PageController.navigateUp())
        assertEquals("main", PageController.currentRoute.value)
        assertFalse(PageController.navigateUp())
    }

    @Test
    fun drawerStateOpensWaitsToShowAndClosesEmpty() = runBlocking {
        // A new state starts closed. open with empty content marks it open and waiting to show,
        // and close clears both.
        val state = BottomDrawerState()
        assertTrue(state.isClosed)
        state.open { }
        assertFalse(state.isClosed)
        assertTrue(state.waitForShow.value)
        state.close()
        assertTrue(state.isClosed)
        assertFalse(state.waitForShow.value)
    }
}
