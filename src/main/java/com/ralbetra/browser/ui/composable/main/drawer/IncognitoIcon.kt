/*
 * Draws the incognito drawable, tinted primary while Settings.incognitoState holds true and
 * otherwise in the inherited content color, the same rule DarkModeDrawerItem applies to its own
 * flag.
 */
package com.ralbetra.browser.ui.composable.main.drawer

import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.ralbetra.browser.R
import com.ralbetra.browser.persist.Settings

@Composable
fun IncognitoIcon() {
    val contentDescription = "Incognito"

    return Icon(
        painter = painterResource(id = R.drawable.ic_incognito),
        contentDescription = contentDescription,
        tint = if (Settings.incognitoState.value) {
            MaterialTheme.colorScheme.primary
        } else {
            LocalContentColor.current.copy()
        }
    )
}
