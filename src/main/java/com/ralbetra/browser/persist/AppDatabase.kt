/*
 * Declares the Room database of five tables and hands out one shared instance, built on the
 * application object with main-thread queries allowed. A callback seeds the built-in favorites and
 * records the first-start time when the database file is first created.
 */
package com.ralbetra.browser.persist

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import com.ralbetra.browser.App
import zlc.season.rxdownload4.recorder.StatusConverter
import zlc.season.rxdownload4.recorder.TaskEntity

@Database(
  entities = [Favorite::class, History::class, TabInfo::class, TaskEntity::class, SearchHistory::class],
  version = 1,
  exportSchema = false
)
/**
 * Lets Room store the download records' status field through the download library's converter.
 */
@TypeConverters(StatusConverter::class)
abstract class AppDatabase : RoomDatabase() {
  abstract fun favoriteDao(): FavoriteDao
  abstract fun historyDao(): HistoryDao
  abstract fun tabDao(): TabDao
  abstract fun downloadDao(): DownloadDao
  abstract fun searchHistoryDao(): SearchHistoryDao

  companion object {
    private var db: AppDatabase? = null
    private var context: Context? = null

    val instance: AppDatabase
      @JvmName("instance") get() = getInstance()

    /**
     * One database per application instance. NewTabPage reads favorites on the main thread.
     */
    @Synchronized
    fun getInstance(): AppDatabase {
      val app = App.instance
      // The cached database is reused only while it was built for the current App instance;
      // otherwise a new one is built and cached.
      db?.let { if (context === app) return it }
      context = app
      return Room.databaseBuilder(app, AppDatabase::class.java, "browser.db")
        .allowMainThreadQueries()
        .addCallback(FirstStart)
        .build()
        .also { db = it }
    }
  }

  /**
   * Runs once, when the database file is created on the first start.
   */
  private object FirstStart : RoomDatabase.Callback() {
    override fun onCreate(db: SupportSQLiteDatabase) {
      Favorites.default.forEach {
        db.execSQL(
          "INSERT INTO favorite (url, title, imageRes, avatarColor) VALUES (?, ?, ?, ?)",
          arrayOf(it.url, it.title, it.iconRes, it.color)
        )
      }
      // protectDays then counts from the day the database was created.
      LocalStorage.markFirstStart()
    }
  }
}
