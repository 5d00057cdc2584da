/*
 * Wraps composable content in MaterialTheme, picking one of two color schemes by a dark-mode flag
 * and pairing it with this package's Shapes and Typography.
 */
package com.ralbetra.browser.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Any color role not named here keeps lightColorScheme's default, in this scheme and the dark one.
 */
private val lightColors = lightColorScheme(
    primary = Color(0xFFFFFFFF),
    onPrimary = Color.Black,
    primaryContainer = Color(0xFFED7B00),
    onPrimaryContainer = Color.White,
    secondary = Color(0xFFFDFBFF),
    onSecondary = Color.Black,
    secondaryContainer = Color(0xFF018786),
    onSecondaryContainer = Color.White,
    background = Color(0xFFF1F1F1),
    onBackground = Color(0xFF1B1B1B),
    surface = Color(0xFFF1F1F1),
    onSurface = Color(0xFF1B1B1B)
)

// The dark scheme is also built on the light base; only background and surface differ.
private val darkColors = lightColorScheme(
    primary = Color(0xFFFFFFFF),
    onPrimary = Color.Black,
    primaryContainer = Color(0xFFED7B00),
    onPrimaryContainer = Color.White,
    secondary = Color(0xFFFDFBFF),
    onSecondary = Color.Black,
    secondaryContainer = Color(0xFF018786),
    onSecondaryContainer = Color.White,
    background = Color(0xFF252525),
    onBackground = Color.White,
    surface = Color(0xFF252525),
    onSurface = Color.White
)

@Composable
fun MangoBrowserTheme(
    useDarkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit
) {
    // The flag defaults to the system dark-mode setting, so callers pass it only to force a
    // scheme; false selects lightColors.
    val colors = if (!useDarkTheme) lightColors else darkColors
    // Shapes and Typography resolve to the top-level vals in Shape.kt and Type.kt, not the
    // Material3 classes of the same name.
    MaterialTheme(
        colorScheme = colors, shapes = Shapes, typography = Typography, content = content
    )
}
