package com.ralbetra.browser.ui.composable.via

import androidx.compose.runtime.Composable

/**
 * Referenced through `firstBackIcon` as the IconButton content of the first back button.
 */
internal object FirstBackIcon {
    // Icon content of the first app bar back button; renders nothing.
    @Composable
    operator fun invoke() {
    }
}
