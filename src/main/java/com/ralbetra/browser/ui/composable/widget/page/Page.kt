/*
 * Shows the content only while PageController's current route equals this route, sliding it
 * horizontally in and out.
 */
package com.ralbetra.browser.ui.composable.widget.page

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.IntOffset

@Composable
fun Page(route: String, content: @Composable () -> Unit) {
    AnimatedVisibility(
        visible = PageController.currentRoute.value == route,
        enter = if(PageController.addAnimPending) slideIn { IntOffset(it.width, 0) } else slideIn { IntOffset(-it.width / 3, 0) },
        exit = if(PageController.removeAnimPending) slideOut { IntOffset(it.width, 0) } else slideOut { IntOffset(-it.width / 3, 0) }
    ) {
        Surface {
            content()
        }
    }
}
