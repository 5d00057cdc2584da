package com.ralbetra.browser.ui.home

/**
 * The defaults describe a hidden popup at offset zero with no extra text.
 */
data class LongPressInfo(
    val show:Boolean = false,
    val xOffset:Int = 0,
    val yOffset:Int = 0,
    val type:Int = 0,
    val extra:String = ""
)
