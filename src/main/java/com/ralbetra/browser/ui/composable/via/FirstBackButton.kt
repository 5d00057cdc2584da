package com.ralbetra.browser.ui.composable.via

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * The button shows no icon because `firstBackIcon` renders nothing, but it still handles clicks.
 */
internal object FirstBackButton {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = FirstBackAction,
            content = LoginLambdas.firstBackIcon
        )
    }
}
