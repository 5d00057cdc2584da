/*
 * Connects the ad-blocking switch to persisted settings, saving each new checked state as soon as
 * it is toggled.
 */
package com.ralbetra.browser.ui.composable.settings

import com.ralbetra.browser.persist.Settings

/**
 * "广告拦截" 开关的变更回调对象
 *
 * 接收开关的新选中状态，直接写入 [Settings.adblock]。
 */
internal object SetAdblock : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        Settings.adblock = isChecked
    }
}
