package com.ralbetra.browser.ui.composable.widget

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * Single shared no-op instances for slots that draw nothing.
 */
val emptyContent: @Composable () -> Unit = {}
val emptyTopContent: @Composable ColumnScope.() -> Unit = {}
val emptyBottomContent: @Composable ColumnScope.() -> Unit = {}
