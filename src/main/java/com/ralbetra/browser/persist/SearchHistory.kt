package com.ralbetra.browser.persist

import android.graphics.Bitmap
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query

/**
 * One row per query typed in the address bar; typing it again replaces the row.
 */
@Entity(tableName = "search_history")
data class SearchHistory(
  @PrimaryKey val query: String,
  val title: String? = null,
  val date: Long = System.currentTimeMillis(),
) {
  // not a column: the site icon seen for this query, if any
  val iconBitmap: Bitmap?
    get() = IconMap[query]
}

@Dao
interface SearchHistoryDao {

  @Query("SELECT * FROM search_history ORDER BY date DESC")
  fun getAll(): List<SearchHistory>

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insertOrUpdate(search: SearchHistory)

  @Delete
  fun delete(search: SearchHistory)
}
