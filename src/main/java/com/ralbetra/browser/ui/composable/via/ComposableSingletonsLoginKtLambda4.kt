package com.ralbetra.browser.ui.composable.via

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal object ComposableSingletonsLoginKtLambda4 {
    @Composable
    operator fun invoke() {
        // This uses `lambda-3`, not `lambda-1`, so each back button has its own icon content.
        IconButton(
            onClick = ComposableSingletonsLoginKtLambda4Action,
            content = ComposableSingletonsLoginKt.`lambda-3`
        )
    }
}
