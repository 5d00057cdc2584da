/*
 * Holds a stored composable lambda that draws the outlined Material history icon, labelled
 * "history" for accessibility services such as screen readers.
 */
package com.ralbetra.browser.ui.composable.main.bottom

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.History
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val historyIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.History,
        contentDescription = "history"
    )
}
