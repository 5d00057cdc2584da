/*
 * Draws a full-width strip in the theme's surface color whose height matches the top status bar
 * inset. It reads that inset from the current view's root window insets and converts its pixel
 * value to density-independent units.
 */
package com.ralbetra.browser.ui.composable.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

@Composable
fun StatusBar() {
    // The Box has no children and only paints the background over the computed height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(statusBarHeight())
            .background(MaterialTheme.colorScheme.surface)
    )
}

@Composable
fun statusBarHeight(): Dp {
    val view = LocalView.current
    // Falls back to zero height when the view has no window insets yet
    val statusBarHeightPx = ViewCompat.getRootWindowInsets(view)
        ?.getInsets(WindowInsetsCompat.Type.statusBars())
        ?.top
        ?: return 0.dp
    // Pixels are divided by the screen density, so a 63 px inset at density 2.625 becomes 24 dp.
    return with(LocalDensity.current) {
        statusBarHeightPx.toDp()
    }
}
