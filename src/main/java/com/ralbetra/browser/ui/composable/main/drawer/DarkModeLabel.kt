/*
 * Shows the localized dark-mode string, colored primary when Settings.darkModeState is true and
 * otherwise in the inherited content color, the same rule DarkModeDrawerItem uses for its tint.
 */
package com.ralbetra.browser.ui.composable.main.drawer

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ralbetra.browser.R
import com.ralbetra.browser.persist.Settings

@Composable
fun DarkModeLabel() {
    return Text(
        text = stringResource(id = R.string.dark),
        color = if (Settings.darkModeState.value) {
            MaterialTheme.colorScheme.primary
        } else {
            LocalContentColor.current.copy()
        }
    )
}
