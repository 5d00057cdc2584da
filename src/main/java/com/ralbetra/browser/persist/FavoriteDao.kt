/*
 * Room access to the favorite table through blocking calls, so callers run them off the main
 * thread.
 */
package com.ralbetra.browser.persist

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FavoriteDao {

  @Query("SELECT * FROM favorite")
  fun getAll(): List<Favorite>

  /**
   * REPLACE swaps in the new row when the id already exists.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insertOrUpdate(favorite: Favorite): Long

  @Delete
  fun delete(favorite: Favorite)

  @Insert
  fun addAll(vararg favorite: Favorite)
}
