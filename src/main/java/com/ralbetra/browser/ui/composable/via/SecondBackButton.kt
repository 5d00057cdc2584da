package com.ralbetra.browser.ui.composable.via

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal object SecondBackButton {
    @Composable
    operator fun invoke() {
        // This uses `secondBackIcon`, not `firstBackIcon`, so each back button has its own icon
        // content.
        IconButton(
            onClick = SecondBackAction,
            content = LoginLambdas.secondBackIcon
        )
    }
}
