/*
 * Shows the localized password hint in the theme's onSurface color, styled the same as EmailHint.
 */
package com.ralbetra.browser.ui.composable.via

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ralbetra.browser.R

internal object PasswordHint {
    /**
     * Being composable, it can only be called from another composable, written as PasswordHint().
     */
    @Composable
    operator fun invoke() {
        Text(
            text = stringResource(R.string.password_hint),
            color = MaterialTheme.colorScheme.onSurface
        )
    }
}
