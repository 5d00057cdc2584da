/*
 * Keeps the settings page's default-browser flag and badge in step with the system by re-querying
 * both whenever the observed lifecycle reports an event.
 */
package com.ralbetra.browser.ui.composable.settings

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.ralbetra.browser.ui.AppViewModel

/**
 * [SettingsPage] 使用的 [LifecycleEventObserver] 实现类
 *
 * 在任一生命周期事件触发时，重新查询默认浏览器状态写入 [isDefaultBrowser]，
 * 并调用 [AppViewModel.updateDefaultBrowserBadgeState] 刷新徽章状态。
 */
internal class DefaultBrowserObserver(
    private val isDefaultBrowser: MutableState<Boolean>,
    private val viewModel: AppViewModel,
) : LifecycleEventObserver {
    /**
     * The source and event are ignored, so every lifecycle event, including a resume after leaving
     * the app, triggers the same re-query.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Writing the MutableState makes composables that read it recompose with the fresh value.
        isDefaultBrowser.value = viewModel.isDefaultBrowser()
        viewModel.updateDefaultBrowserBadgeState()
    }
}
