/*
 * Renders the localized login label; with no color given, Text falls back to the surrounding
 * content color and style.
 */
package com.ralbetra.browser.ui.composable.via

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ralbetra.browser.R

internal object LoginButtonText {
    @Composable
    operator fun invoke() {
        Text(
            text = stringResource(R.string.login)
        )
    }
}
