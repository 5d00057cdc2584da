/*
 * Room entity for the favorite table: a saved url and title with an optional drawable icon and
 * color.
 */
package com.ralbetra.browser.persist

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "favorite")
data class Favorite(
  @PrimaryKey(true) val id: Long = 0L,
  @ColumnInfo(name = "url") var url: String,
  @ColumnInfo(name = "title") var title: String,
) {
  // drawable id
  @ColumnInfo(name = "imageRes")
  var iconRes: Int = 0

  @ColumnInfo(name = "avatarColor")
  var color: Long = 0

  /**
   * Passes id 0 so Room generates the key on insert, and sets the icon and color, which sit
   * outside the primary constructor.
   */
  constructor(url: String, title: String, @DrawableRes iconRes: Int = 0, color: Long = 0) : this(
    0, url, title
  ) {
    this.iconRes = iconRes
    this.color = color
  }
}
