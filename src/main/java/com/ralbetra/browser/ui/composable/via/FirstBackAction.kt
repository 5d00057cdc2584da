/*
 * A no-argument function object that asks PageController to navigate up when called.
 */
package com.ralbetra.browser.ui.composable.via

import com.ralbetra.browser.ui.composable.widget.page.PageController

internal object FirstBackAction : () -> Unit {
    override fun invoke() {
        PageController.navigateUp()
    }
}
