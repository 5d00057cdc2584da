/*
 * Shows the localized email hint in the current Material theme's onSurface color.
 */
package com.ralbetra.browser.ui.composable.via

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ralbetra.browser.R

internal object EmailHint {
    @Composable
    operator fun invoke() {
        Text(
            text = stringResource(R.string.email_hint),
            color = MaterialTheme.colorScheme.onSurface
        )
    }
}
