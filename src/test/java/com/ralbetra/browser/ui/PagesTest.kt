/*
 * Robolectric tests that render the browser's bookmark, history, settings and favorite
 * composables, drive them through semantics nodes (text, content descriptions, editable and
 * toggleable nodes) and then check the model behind them. Each test mounts its content through
 * show(), which supplies a new AppViewModel as LocalViewModel. Expected strings are resolved
 * through App.instance so they match what the composables display. The tests read and change
 * process-wide objects directly: the Bookmark.root tree, the AppDatabase instance, Settings and
 * TabManager.currentTab.
 */
package com.ralbetra.browser.ui

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.ralbetra.browser.App
import com.ralbetra.browser.R
import com.ralbetra.browser.ext.toDateString
import com.ralbetra.browser.persist.*
import com.ralbetra.browser.tab.TabManager
import com.ralbetra.browser.ui.composable.bookmark.*
import com.ralbetra.browser.ui.composable.history.HistoryPage
import com.ralbetra.browser.ui.composable.main.favorite.AddFavorite
import com.ralbetra.browser.ui.composable.main.favorite.FavoriteItem
import com.ralbetra.browser.ui.composable.settings.SettingOption
import com.ralbetra.browser.ui.composable.settings.SettingsPage
import java.util.Calendar
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PagesTest {
    /**
     * Hosts the content in a plain ComponentActivity; the folder test uses that activity's
     * OnBackPressedDispatcher to send a system back press.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private fun str(id: Int) = App.instance.getString(id)

    /**
     * Every call builds a new AppViewModel, so view-model state is not carried from one test's
     * composition into another's; the caller's composable runs inside the provider.
     */
    private fun show(content: @Composable () -> Unit) = rule.setContent {
        CompositionLocalProvider(LocalViewModel provides AppViewModel(), content = content)
    }

    /**
     * Polls for up to 5000 ms until no node shows the text and fails with a timeout otherwise;
     * used where history rows leave the list only some time after a search or delete.
     */
    private fun waitGone(text: String) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun bookmarkFolderOpensAndBackGoesToParent() {
        val folder = Bookmark(name = "Work", type = BookmarkType.Folder)
        Bookmark.root.addChild(folder)
        folder.addChild(Bookmark(url = "https://w.example", name = "Wiki", type = BookmarkType.Url))
        show { BookmarkPage() }
        // Opening the folder replaces the root listing with the folder's children, so Wiki
        // appears.
        rule.onNodeWithText("Work").performClick()
        rule.onNodeWithText("Wiki").assertExists()
        // Sends a system back press rather than clicking a control, so the page's own back
        // handling must return to the parent listing, where Work shows again and Wiki is gone.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Wiki").assertDoesNotExist()
        rule.onNodeWithText("Work").assertExists()
    }

    @Test
    fun emptyFolderShowsEmptyLabelInsteadOfCount() {
        val full = Bookmark(name = "Full", type = BookmarkType.Folder)
        full.children.add(Bookmark(url = "u", name = "n", type = BookmarkType.Url))
        show {
            Column {
                // The childless folder must show the empty label, while the folder with one child
                // shows the count string formatted with 1 instead.
                FolderItem(Bookmark(name = "None", type = BookmarkType.Folder)) {}
                FolderItem(full) {}
            }
        }
        rule.onNodeWithText(str(R.string.empty)).assertExists()
        rule.onNodeWithText(App.instance.getString(R.string.bookmark_count, 1)).assertExists()
    }

    @Test
    fun addFolderNeedsANameAndAddsUnderParent() {
        val parent = Bookmark(name = "P", type = BookmarkType.Folder).also { Bookmark.root.addChild(it) }
        show { AddFolder(parent) }
        // Save starts disabled because the name field is empty.
        rule.onNodeWithText(str(R.string.storage_save)).assertIsNotEnabled()
        // hasSetTextAction must match a single editable field here, since onNode fails when more
        // than one node matches.
        rule.onNode(hasSetTextAction()).performTextInput("News")
        rule.onNodeWithText(str(R.string.storage_save)).performClick()
        // single() also proves that exactly one child was added under the given parent.
        assertEquals("News", parent.children.single().name)
        assertEquals(BookmarkType.Folder, parent.children.single().type)
    }

    @Test
    fun editBookmarkChangesUrlThenDeletes() {
        val bookmark = Bookmark(url = "https://e.example", name = "E", type = BookmarkType.Url)
        Bookmark.root.addChild(bookmark)
        show { EditBookmark(bookmark) }
        // The second editable field holds the URL: after saving, findByUrl finds the bookmark by
        // its new address.
        rule.onAllNodes(hasSetTextAction())[1].performTextReplacement("https://f.example")
        rule.onNodeWithText(str(R.string.storage_save)).performClick()
        assertEquals("https://f.example", Bookmark.findByUrl("https://f.example")?.url)
        // Deleting removes the bookmark from the tree, so neither a URL lookup nor the root's
        // children still contain it.
        rule.onNodeWithContentDescription(str(R.string.storage_delete)).performClick()
        assertNull(Bookmark.findByUrl("https://f.example"))
        assertFalse(bookmark in Bookmark.root.children)
    }

    @Test
    fun historyHeadsEachDayOnceSearchesAndDeletesARow() {
        // Builds timestamps on days of January 2024 (Calendar months start at 0). set() keeps the
        // seconds and milliseconds of the current time, which does not change the day. For
        // example, at(10, 12) and at(10, 9) fall on the same day, and at(8, 12) falls two days
        // earlier.
        fun at(day: Int, hour: Int) = Calendar.getInstance().apply { set(2024, 0, day, hour, 0) }.timeInMillis
        AppDatabase.getInstance().historyDao().apply {
            insert(History("https://a.example", "Alpha", at(8, 12)))
            insert(History("https://b.example", "Beta", at(10, 12)))
            insert(History("https://g.example", "Gamma", at(10, 9)))
        }
        show { HistoryPage() }
        // Rows appear only once the page has loaded them, so this waits up to 5000 ms for the
        // first title.
        rule.waitUntil(5000) { rule.onAllNodesWithText("Alpha").fetchSemanticsNodes().isNotEmpty() }
        // Beta and Gamma share January 10, so that heading must appear once; at(day, 0) serves
        // only to build the expected heading text for the day.
        rule.onAllNodesWithText(at(10, 0).toDateString()).assertCountEquals(1)
        rule.onAllNodesWithText(at(8, 0).toDateString()).assertCountEquals(1)
        // The lower-case query can match the title Gamma only if case is ignored; the IME action
        // submits the search, after which Beta and Alpha leave the list.
        rule.onNode(hasSetTextAction()).performTextInput("gam")
        rule.onNode(hasSetTextAction()).performImeAction()
        waitGone("Beta")
        rule.onNodeWithText("Alpha").assertDoesNotExist()
        // With one row left, the single node described as Delete belongs to Gamma's row, and
        // clicking it deletes that row.
        rule.onNodeWithContentDescription("Delete").performClick()
        waitGone("Gamma")
        // Three rows were inserted and one deleted, so the raw table, read without the page's
        // search filter, holds 2.
        assertEquals(2, AppDatabase.getInstance().query("SELECT * FROM history", null).count)
    }

    @Test
    fun settingsPageSetsSearchEngineInDrawerAndAdblockSwitch() {
        show { SettingsPage() }
        // Tapping the search-engine setting opens its choices; waitForIdle lets the chosen value
        // reach Settings before it is read.
        rule.onNodeWithText(str(R.string.storage_search_engine)).performClick()
        rule.onNodeWithText("Bing").performClick()
        rule.waitForIdle()
        assertEquals("Bing", Settings.searchEngine.name)
        // The switch is checked against its own earlier value, so the test passes whatever the
        // adblock setting was; the first toggleable node must be that switch.
        val adblock = Settings.adblock
        rule.onAllNodes(isToggleable())[0].performClick()
        assertEquals(!adblock, Settings.adblock)
    }

    @Test
    fun optionIsCheckedByName() {
        // The selected entry is named Bing but its value is other, so one check mark beside Bing
        // shows that options are matched by name; useUnmergedTree reaches the icon inside the
        // merged row.
        show { SettingOption(SettingOptions.searchEngine, mutableStateOf(NameValue("Bing", "other"))) {} }
        rule.onAllNodesWithContentDescription("Check", useUnmergedTree = true).assertCountEquals(1)
        rule.onNode(hasContentDescription("Check") and hasAnySibling(hasText("Bing")), useUnmergedTree = true)
            .assertExists()
    }

    @Test
    fun favoriteMenuDeletesAndAddFavoriteSavesOnlyWhenFilled() {
        var deleted = false
        val favorite = mutableStateOf(Favorite("https://f.example", "Fav"))
        show {
            Column {
                FavoriteItem(favorite.value, {}, { deleted = true })
                AddFavorite {}
            }
        }
        // A long press opens the item's menu, and its delete entry calls the third lambda.
        rule.onNodeWithText("Fav").performTouchInput { longClick() }
        rule.onNodeWithText(str(R.string.storage_delete)).performClick()
        assertTrue(deleted)
        // Replacing the state recomposes the item with a new favorite; a plain click must then
        // open that favorite's URL in the current tab.
        favorite.value = Favorite("https://next.example", "Next")
        rule.onNodeWithText("Next").performClick()
        assertEquals("https://next.example", TabManager.currentTab.value!!.urlState.value)
        // The first editable field takes the name and the second takes the URL. Save stays
        // disabled until both are filled, and saving writes the favorite to the database before
        // the click returns.
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("Tea")
        rule.onNodeWithText(str(R.string.storage_save)).assertIsNotEnabled()
        fields[1].performTextInput("https://tea.example")
        rule.onNodeWithText(str(R.string.storage_save)).performClick()
        assertTrue(AppDatabase.getInstance().favoriteDao().getAll().any { it.url == "https://tea.example" })
    }
}
