/*
 * Wraps the default-browser settings action as a no-argument click handler that holds the view
 * model and context it needs.
 */
package com.ralbetra.browser.ui.composable.settings

import android.content.Context

import com.ralbetra.browser.ui.AppViewModel

/**
 * "默认浏览器" 设置项的点击回调类
 *
 * 通过 [AppViewModel.openDefaultBrowserSetting] 打开默认浏览器设置。
 */
internal class OpenDefaultBrowserSetting(
    private val viewModel: AppViewModel,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        viewModel.openDefaultBrowserSetting(context)
    }
}
