/*
 * Draws the filled forward arrow with the accessibility text "Forward";
 * DrawerButtonsLambdas.forwardIcon holds a lambda calling it as its initial value.
 */
package com.ralbetra.browser.ui.composable.main.drawer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun ForwardIcon() {
    Icon(
        imageVector = Icons.Default.ArrowForward,
        contentDescription = "Forward"
    )
}
