/*
 * Draws the outlined share icon with the accessibility text "Share";
 * DrawerButtonsLambdas.shareIcon holds a lambda calling it as its initial value.
 */
package com.ralbetra.browser.ui.composable.main.drawer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun ShareIcon() {
    Icon(
        imageVector = Icons.Outlined.Share,
        contentDescription = "Share"
    )
}
