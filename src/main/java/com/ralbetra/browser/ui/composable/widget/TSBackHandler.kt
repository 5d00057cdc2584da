/*
 * Wraps content in a top-start Box with a system back handler that calls onBack while enabled is
 * true.
 */
package com.ralbetra.browser.ui.composable.widget

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun TSBackHandler(
    enabled: Boolean = true,
    onBack: () -> Unit,
    content: @Composable () -> Unit,
) {
    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        // Registered before content, so back handlers inside content are added later and get the
        // back event first.
        BackHandler(enabled = enabled, onBack = onBack)
        content()
    }
}
