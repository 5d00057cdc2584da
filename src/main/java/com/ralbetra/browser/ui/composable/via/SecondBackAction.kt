package com.ralbetra.browser.ui.composable.via

import com.ralbetra.browser.ui.composable.widget.page.PageController

/**
 * This repeats FirstBackAction, so changing one back handler leaves the
 * other unchanged.
 */
internal object SecondBackAction : () -> Unit {
    override fun invoke() {
        PageController.navigateUp()
    }
}
