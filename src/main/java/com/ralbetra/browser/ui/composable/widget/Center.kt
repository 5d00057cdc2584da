/*
 * Places the given content in the center of a Box that takes the caller's modifier, and passes the
 * BoxScope through to that content.
 */
package com.ralbetra.browser.ui.composable.widget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun Center(
    modifier: Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center, content = content)
}
