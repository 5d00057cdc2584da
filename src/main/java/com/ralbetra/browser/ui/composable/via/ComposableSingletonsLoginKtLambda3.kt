package com.ralbetra.browser.ui.composable.via

import androidx.compose.runtime.Composable

/**
 * Reached through `lambda-3` as the IconButton content in ComposableSingletonsLoginKtLambda4.
 */
internal object ComposableSingletonsLoginKtLambda3 {
    // Icon content of the second app bar back button; renders nothing.
    @Composable
    operator fun invoke() {
    }
}
