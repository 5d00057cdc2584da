/*
 * Builds the click action for the clear-cache setting: it fills the shared bottom drawer with the
 * ClearCache content and, once that content reports completion, shows a confirmation toast and
 * closes the drawer.
 */
package com.ralbetra.browser.ui.composable.settings

import android.content.Context
import android.widget.Toast

import com.ralbetra.browser.R
import com.ralbetra.browser.ui.composable.widget.BottomDrawerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * "清除缓存" 设置项的点击回调类
 *
 * 打开 [state] 底部抽屉，显示 [ClearCache] 组件；
 * 其回调触发后显示 Toast 提示并收起抽屉。
 */
internal class OpenClearCacheDrawer(
    private val state: BottomDrawerState,
    private val context: Context,
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        state.open {
            ClearCache {
                Toast.makeText(context, context.getString(R.string.clear_success), Toast.LENGTH_SHORT).show()

                // The close runs in a coroutine launched from scope, since the completion callback
                // is a plain lambda; the toast is shown before the drawer starts closing.
                scope.launch {
                    state.close()
                }
            }
        }
    }
}
