/*
 * Supplies the cleanup half of a lifecycle observer registration, unregistering the observer when
 * the Compose effect leaves composition or restarts.
 */
package com.ralbetra.browser.ui.composable.settings

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * [SettingsPage] 中 DisposableEffect 返回的 [DisposableEffectResult]
 *
 * 取消 [observer] 在 [lifecycleOwner] 的生命周期上的回调注册。
 */
internal class SettingsPageOnDispose(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Must receive the same owner and observer instance that were registered, or the observer
        // stays attached.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
