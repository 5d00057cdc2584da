package com.ralbetra.browser.ui.composable.widget

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

val emptyActions: @Composable RowScope.() -> Unit = {}
/**
 * Draws only the icon, labelled "Back" for accessibility; any click handling must come from the
 * caller.
 */
val backNavigationIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ArrowBackIosNew,
        contentDescription = "Back",
    )
}
