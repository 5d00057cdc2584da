package com.ralbetra.browser.ui.composable.via

import androidx.compose.runtime.Composable

/**
 * Referenced through `lambda-1` as the IconButton content of the first back button.
 */
@Suppress("SpellCheckingInspection")
internal object ComposableSingletonsLoginKtLambda1 {
    // Icon content of the first app bar back button; renders nothing.
    @Composable
    operator fun invoke() {
    }
}
