/*
 * Room entity and DAO for browsing history, paged newest first and searchable by title or URL.
 */
package com.ralbetra.browser.persist

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query

@Entity(tableName = "history")
data class History(
  val url: String,
  val title: String,
  val date: Long = System.currentTimeMillis(),
  @PrimaryKey(autoGenerate = true) val id: Long = 0L,
)

@Dao
interface HistoryDao {

  @Query("SELECT * FROM history ORDER BY date DESC")
  fun getAll(): PagingSource<Int, History>

  /**
   * pattern is a LIKE pattern such as "%word%", matched against title and url.
   */
  @Query("SELECT * FROM history WHERE title LIKE :pattern OR url LIKE :pattern ORDER BY date DESC")
  fun search(pattern: String): PagingSource<Int, History>

  /**
   * Returns the generated row id; an id of 0 in the object lets SQLite assign one.
   */
  @Insert
  fun insert(history: History): Long

  @Delete
  fun delete(history: History)

  /**
   * Removes every row; Room invalidates the paging sources from getAll and search, so lists
   * reload.
   */
  @Query("DELETE FROM history")
  fun clear()
}
