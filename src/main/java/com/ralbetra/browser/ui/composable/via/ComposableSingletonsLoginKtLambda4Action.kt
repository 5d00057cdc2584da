package com.ralbetra.browser.ui.composable.via

import com.ralbetra.browser.ui.composable.widget.page.PageController

/**
 * This repeats ComposableSingletonsLoginKtLambda2Action, so changing one back handler leaves the
 * other unchanged.
 */
internal object ComposableSingletonsLoginKtLambda4Action : () -> Unit {
    override fun invoke() {
        PageController.navigateUp()
    }
}
