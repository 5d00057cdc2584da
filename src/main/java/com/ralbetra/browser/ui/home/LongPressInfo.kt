/*
 * Long-press popup state; hiding it replaces the current tab's state with a hidden copy.
 */
package com.ralbetra.browser.ui.home

import com.ralbetra.browser.tab.TabManager

data class LongPressInfo(
    val show:Boolean = false,
    val xOffset:Int = 0,
    val yOffset:Int = 0,
    val type:Int = 0,
    val extra:String = ""
)

fun LongPressInfo.hidePopup(){
    TabManager.currentTab.value?.longPressState?.value = this.copy(show = false)
}
