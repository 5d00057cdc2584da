/*
 * Builds the click action for the search-engine setting by showing the engine options in the
 * shared bottom drawer, bound to a MutableState that marks the current choice. A pick updates that
 * state, persists it to Settings, then closes the drawer from a coroutine.
 */
package com.ralbetra.browser.ui.composable.settings

import androidx.compose.runtime.MutableState

import com.ralbetra.browser.persist.NameValue
import com.ralbetra.browser.persist.Settings
import com.ralbetra.browser.persist.SettingOptions
import com.ralbetra.browser.ui.composable.widget.BottomDrawerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * "搜索引擎" 设置项的点击回调类
 *
 * 重置 [checkedItem] 为当前保存的值，然后打开 [state] 底部抽屉，
 * 在抽屉内展示搜索引擎选项列表；用户选择后保存并收起抽屉。
 */
internal class OpenSearchEngineDrawer(
    private val checkedItem: MutableState<NameValue>,
    private val state: BottomDrawerState,
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        // Resync before opening, so the check mark shows the saved engine even if Settings changed
        // since this state was last written.
        checkedItem.value = Settings.searchEngine

        state.open {
            SettingOption(
                options = SettingOptions.searchEngine,
                checked = checkedItem,
                block = {
                    checkedItem.value = it

                    Settings.searchEngine = it

                    scope.launch {
                        // Closing starts only after the new value is saved; picking the already
                        // selected engine just writes the same value back.
                        state.close()
                    }
                }
            )
        }
    }
}
