/*
 * Connects the third-party cookies switch to persisted settings, storing each toggle immediately
 * with no confirmation step.
 */
package com.ralbetra.browser.ui.composable.settings

import com.ralbetra.browser.persist.Settings

/**
 * "接受第三方Cookies" 开关的变更回调对象
 *
 * 接收开关的新选中状态，直接写入 [Settings.acceptThirdPartyCookies]。
 */
internal object SetAcceptThirdPartyCookies : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        Settings.acceptThirdPartyCookies = isChecked
    }
}
