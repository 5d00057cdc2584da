@file:JvmName("LongPressInfoKt")

package com.ralbetra.browser.ui.home

import com.ralbetra.browser.tab.TabManager

fun LongPressInfo.hidePopup(){
    // copy keeps offsets, type and extra, and nothing changes when there is no current tab.
    TabManager.currentTab.value?.longPressState?.value = this.copy(show = false)
}
