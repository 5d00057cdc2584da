/*
 * Draws the filled back arrow with the accessibility text "Back"; DrawerButtonsLambdas.backIcon
 * holds a lambda calling it as its initial value.
 */
package com.ralbetra.browser.ui.composable.main.drawer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun BackIcon() {
    Icon(
        imageVector = Icons.Default.ArrowBack,
        contentDescription = "Back"
    )
}
