package com.ralbetra.browser.persist

/**
 * Every field has a default; thumbnailPath starts empty but may also hold null.
 */
data class TabInfo(
    var id: Long = 0L,
    var isActive: Boolean = false,
    var title: String = "",
    var url: String = "",
    var thumbnailPath: String? = ""
)
