/*
 * Shows the localized incognito string, colored primary when Settings.incognitoState is true and
 * otherwise in the inherited content color, so it highlights together with IncognitoIcon.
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
fun IncognitoLabel() {
    return Text(
        text = stringResource(id = R.string.incognito),
        color = if (Settings.incognitoState.value) {
            MaterialTheme.colorScheme.primary
        } else {
            // copy() without arguments returns an equal color.
            LocalContentColor.current.copy()
        }
    )
}
