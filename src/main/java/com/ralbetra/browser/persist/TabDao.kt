/*
 * Room access to the stored tabs, read back in id order, which TabManager makes follow creation
 * time.
 */
package com.ralbetra.browser.persist

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface TabDao {

  @Query("SELECT * FROM TabInfo ORDER BY id")
  fun getAll(): List<TabInfo>

  @Insert
  fun insert(tab: TabInfo): Long

  @Update
  fun update(tab: TabInfo)

  @Delete
  fun delete(tab: TabInfo)
}
