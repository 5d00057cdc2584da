/*
 * Room data access, with suspend calls, for the download library's TaskEntity table, reading by
 * id, status or page and writing single records.
 */
package com.ralbetra.browser.persist

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import zlc.season.rxdownload4.manager.Status
import zlc.season.rxdownload4.recorder.TaskEntity

@Dao
interface DownloadDao {

  @Query("SELECT * FROM TaskEntity")
  suspend fun getAll(): List<TaskEntity>

  @Query("SELECT * FROM TaskEntity WHERE actual in (:status)")
  suspend fun getAllWithStatus(status: Array<Status>): List<TaskEntity>

  @Query("SELECT * FROM TaskEntity WHERE id in (:id)")
  suspend fun get(id: Int): TaskEntity

  @Query("SELECT * FROM TaskEntity WHERE id in (:id)")
  suspend fun get(id: IntArray): List<TaskEntity>

  /**
   * start is a row offset, not a page number: start 20 with size 10 returns up to ten rows after
   * the first twenty, with no ORDER BY fixing which ones.
   */
  @Query("SELECT * FROM TaskEntity LIMIT :size OFFSET :start")
  suspend fun page(start: Int, size: Int): List<TaskEntity>

  @Query("SELECT * FROM TaskEntity WHERE actual in (:status) LIMIT :size OFFSET :start")
  suspend fun pageWithStatus(start: Int, size: Int, status: Array<Status>): List<TaskEntity>

  /**
   * With ABORT, inserting an id that already exists throws instead of replacing the row.
   */
  @Insert(onConflict = OnConflictStrategy.ABORT)
  suspend fun insert(taskEntity: TaskEntity): Long

  @Update(onConflict = OnConflictStrategy.REPLACE)
  suspend fun update(taskEntity: TaskEntity): Int

  @Update(onConflict = OnConflictStrategy.REPLACE)
  suspend fun update(list: List<TaskEntity>): Int

  /**
   * Returns the number of rows changed, so 0 when no task has that id.
   */
  @Query("UPDATE TaskEntity SET extraInfo=:extraInfo WHERE id = :id")
  suspend fun update(id: Int, extraInfo: String): Int

  @Delete
  suspend fun delete(taskEntity: TaskEntity): Int
}
