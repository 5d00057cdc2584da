package com.ralbetra.browser.ui

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The activity's AppViewModel, provided by MainActivity around all pages.
 */
val LocalViewModel = staticCompositionLocalOf<AppViewModel> { error("no AppViewModel provided") }
