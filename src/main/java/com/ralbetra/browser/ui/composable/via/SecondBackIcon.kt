package com.ralbetra.browser.ui.composable.via

import androidx.compose.runtime.Composable

/**
 * Reached through `secondBackIcon` as the IconButton content in SecondBackButton.
 */
internal object SecondBackIcon {
    // Icon content of the second app bar back button; renders nothing.
    @Composable
    operator fun invoke() {
    }
}
