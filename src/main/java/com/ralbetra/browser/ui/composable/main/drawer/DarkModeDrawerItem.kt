/*
 * Draws the outlined dark-mode icon, tinted with the theme's primary color while
 * Settings.darkModeState holds true and with the surrounding content color otherwise.
 */
package com.ralbetra.browser.ui.composable.main.drawer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import com.ralbetra.browser.persist.Settings

@Composable
fun DarkModeDrawerItem() {
    val contentDescription = "Dark Mode"

    return Icon(
        imageVector = Icons.Outlined.DarkMode,
        contentDescription = contentDescription,
        tint = if (Settings.darkModeState.value) {
            MaterialTheme.colorScheme.primary
        } else {
            // copy() with no arguments gives an equal color, so when dark mode is off the icon
            // keeps whatever LocalContentColor its caller provides.
            LocalContentColor.current.copy()
        }
    )
}
