package com.ralbetra.browser.ui.composable.via

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * The button shows no icon because `lambda-1` renders nothing, but it still handles clicks.
 */
internal object ComposableSingletonsLoginKtLambda2 {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = ComposableSingletonsLoginKtLambda2Action,
            content = ComposableSingletonsLoginKt.`lambda-1`
        )
    }
}
