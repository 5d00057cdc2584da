/*
 * Room entity for one saved tab; an id of 0 lets Room generate the key on insert.
 */
package com.ralbetra.browser.persist

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class TabInfo(
    @PrimaryKey(autoGenerate = true) var id: Long = 0L,
    var isActive: Boolean = false,
    var title: String = "",
    var url: String = "",
    var thumbnailPath: String? = ""
)
