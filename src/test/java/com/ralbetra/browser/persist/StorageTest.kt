/*
 * Robolectric tests of the app's persistence. They cover the Room DAOs for favorites, history and
 * downloads, the settings and LocalStorage preferences, and the bookmark file. restart() closes
 * the shared database and opens the same file in a new instance, to show that data lasts across a
 * reopen. page() loads the first page of a history PagingSource. Several tests read
 * SharedPreferences directly to check the exact keys and values each store writes.
 */
package com.ralbetra.browser.persist

import android.database.sqlite.SQLiteConstraintException
import android.preference.PreferenceManager
import androidx.paging.PagingSource
import androidx.room.Room
import com.google.gson.Gson
import com.ralbetra.browser.App
import com.ralbetra.browser.data.GetProfileResponse
import com.ralbetra.browser.download.map
import com.ralbetra.browser.ext.toSearchUrl
import com.ralbetra.browser.ui.composable.settings.SetAcceptThirdPartyCookies
import com.ralbetra.browser.ui.composable.settings.SetAdblock
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Downloading
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.recorder.TaskEntity
import zlc.season.rxdownload4.task.Task

@RunWith(RobolectricTestRunner::class)
class StorageTest {
  /**
   * A getter, so each use asks AppDatabase for its instance instead of holding one.
   */
  private val db get() = AppDatabase.getInstance()

  /** A new process opens the same database file. */
  private fun restart(): AppDatabase {
    // The shared instance is closed first, so only the new instance has the file open.
    db.close()
    // allowMainThreadQueries lets the test call the DAOs directly on its own thread.
    return Room.databaseBuilder(App.instance, AppDatabase::class.java, "browser.db")
      .allowMainThreadQueries().build()
  }

  private fun page(source: PagingSource<Int, History>) = runBlocking {
    (source.load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page).data
  }

  @Test
  fun favoritesSeededOnceAndEditsSurviveRestart() {
    val dao = db.favoriteDao()
    // A new database starts with Favorites.default in its order.
    assertEquals(Favorites.default.map { it.url }, dao.getAll().map { it.url })
    dao.insertOrUpdate(Favorite("https://new.example", "New"))
    // insertOrUpdate with an existing id updates that row, so the first favorite is retitled in
    // place.
    dao.insertOrUpdate(dao.getAll().first().apply { title = "Search" })
    dao.delete(dao.getAll()[1])
    val titles = restart().favoriteDao().getAll().map { it.title }
    // Defaults d0, d1, d2 and onward plus New become Search, the defaults from d2 on, and then
    // New, because d1 was deleted.
    assertEquals(listOf("Search") + Favorites.default.drop(2).map { it.title } + "New", titles)
  }

  @Test
  fun favoriteInsertReplacesSameIdAndAddAllAborts() {
    val dao = db.favoriteDao()
    val first = dao.getAll().first()
    // This uses the first favorite's id, so it replaces that row and adds no new one.
    dao.insertOrUpdate(Favorite(first.id, "https://other.example", "Other"))
    assertEquals("Other", dao.getAll().first { it.id == first.id }.title)
    // addAll does not replace: a duplicate id throws, and the count stays at the default size.
    assertThrows(SQLiteConstraintException::class.java) { dao.addAll(Favorite(first.id, "x", "y")) }
    assertEquals(Favorites.default.size, dao.getAll().size)
  }

  @Test
  fun historySurvivesRestartNewestFirstAndSearchesTitleOrUrl() {
    db.historyDao().apply {
      // The dates 1000, 3000 and 2000 are out of insertion order, so the newest-first result shows
      // the list is sorted by date.
      insert(History("https://a.example/cats", "Old", 1000))
      insert(History("https://b.example/", "Dogs", 3000))
      insert(History("https://c.example/", "CATS news", 2000))
    }
    val dao = restart().historyDao()
    assertEquals(listOf("Dogs", "CATS news", "Old"), page(dao.getAll()).map { it.title })
    // "%cats%" matches "CATS news" by its title and "Old" by its URL, because SQLite's LIKE
    // ignores ASCII case.
    assertEquals(listOf("CATS news", "Old"), page(dao.search("%cats%")).map { it.title })
  }

  @Test
  fun downloadStatusAndPagingQueries() = runBlocking {
    val dao = db.downloadDao()
    // Indices 0 to 3 give one row each: Completed, Downloading, Completed and Failed.
    listOf(Completed(), Downloading(), Completed(), Failed()).forEachIndexed { i, s ->
      dao.insert(Task("https://d.example/$i.zip").map(s))
    }
    val all = dao.getAll().map { it.id to it.status.javaClass }
    val ids = { list: List<TaskEntity> -> list.map { it.id } }
    // Filtering by Completed and Failed returns every row except the Downloading one, in getAll's
    // order.
    assertEquals(all.filter { it.second != Downloading::class.java }.map { it.first },
      ids(dao.getAllWithStatus(arrayOf(Completed(), Failed()))))
    // page(2, 5) skips the first two rows and takes up to five, which here leaves the last two.
    assertEquals(all.drop(2).map { it.first }, ids(dao.page(2, 5)))
    val completed = all.filter { it.second == Completed::class.java }.map { it.first }
    // pageWithStatus(1, 5, Completed) skips the first of the two completed rows.
    assertEquals(completed.drop(1), ids(dao.pageWithStatus(1, 5, arrayOf(Completed()))))
    assertTrue(dao.get(completed[0]).status is Completed)
    // Updating an id that does not exist changes no rows and returns 0.
    assertEquals(0, dao.update(42, "x"))
  }

  @Test
  fun settingsAreStoredAndDriveSearch() {
    // The setter functions and the Settings properties all write into the "settings" preferences
    // file.
    SetAdblock(false)
    SetAcceptThirdPartyCookies(true)
    Settings.searchEngine = SettingOptions.searchEngine[1]
    Settings.darkModeState.value = true
    val prefs = App.instance.getSharedPreferences("settings", 0)
    // Exactly these four entries means no other key was written to the file.
    assertEquals(
      mapOf("adblock" to false, "acceptThirdPartyCookies" to true, "searchEngine" to "Bing", "darkMode" to true),
      prefs.all
    )
    // With Bing as the engine, plain text becomes a Bing search URL.
    assertEquals("https://www.bing.com/search?q=cats", "cats".toSearchUrl())
  }

  @Test
  fun localStorageKeepsUserCountsAdsAndDays() {
    val prefs = PreferenceManager.getDefaultSharedPreferences(App.instance)
    LocalStorage.setUserEmail("ann@example.com")
    LocalStorage.setUserProfile(Gson().fromJson("""{"account":{"profile":{"name":"Ann"}}}""", GetProfileResponse::class.java))
    assertEquals("ann@example.com", prefs.getString("user_email", null))
    assertTrue(prefs.getString("user_profile", "")!!.contains("Ann"))
    val blocked = LocalStorage.blockTimesState.value
    // Incrementing the state also writes the new count to block_times.
    LocalStorage.blockTimesState.value++
    assertEquals(blocked + 1, prefs.getInt("block_times", 0))
    // On a fresh install, protectDays is 1.
    assertEquals(1L, LocalStorage.protectDays)
    prefs.edit().putLong("first_start", System.currentTimeMillis() - 3 * 86_400_000L).commit()
    // A first_start three days back gives 4: the whole days since first start plus one.
    assertEquals(4L, LocalStorage.protectDays)
    LocalStorage.setUserEmail(null)
    // Setting null clears the stored email.
    assertNull(LocalStorage.getUserEmail())
  }

  @Test
  fun bookmarksComeBackFromTheFile() {
    Bookmark.root.addChild(Bookmark(url = "https://k.example", name = "K", type = BookmarkType.Url))
    val root = Bookmark.root
    val end = System.currentTimeMillis() + 5000
    // The bookmark file is written asynchronously, so this polls for up to 5 s until the new URL
    // appears in it.
    while (!Bookmark.rootPath.run { exists() && readText().contains("k.example") } && System.currentTimeMillis() < end) Thread.sleep(20)
    // init() rebuilds the tree from the file. A different root object shows the file was read
    // again.
    Bookmark.init()
    assertNotSame(root, Bookmark.root)
    // The reloaded bookmark's parent is the new root.
    assertSame(Bookmark.root, Bookmark.findByUrl("https://k.example")?.parent)
  }
}
