/*
 * Shows the localized secret-mode string in the theme's primary color at all times, matching
 * SecretModeIcon, with no setting consulted.
 */
package com.ralbetra.browser.ui.composable.main.drawer

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ralbetra.browser.R

@Composable
fun SecretModeLabel() {
    return Text(
        text = stringResource(id = R.string.secret),
        color = MaterialTheme.colorScheme.primary
    )
}
