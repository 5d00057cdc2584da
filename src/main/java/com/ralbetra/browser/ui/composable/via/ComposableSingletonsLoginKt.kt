package com.ralbetra.browser.ui.composable.via

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Singleton lambdas for Login screen composables.
 */
@Suppress("SpellCheckingInspection")
internal object ComposableSingletonsLoginKt {
    /** Empty icon content of the first app bar back button. */
    internal val `lambda-1`: @Composable () -> Unit = { ComposableSingletonsLoginKtLambda1() }

    /** First app bar action: back button navigating up. */
    internal val `lambda-2`: @Composable RowScope.() -> Unit = { ComposableSingletonsLoginKtLambda2() }

    /** Empty icon content of the second app bar back button. */
    internal val `lambda-3`: @Composable () -> Unit = { ComposableSingletonsLoginKtLambda3() }

    /** Second app bar action: back button navigating up. */
    internal val `lambda-4`: @Composable RowScope.() -> Unit = { ComposableSingletonsLoginKtLambda4() }

    /** Email hint label. */
    internal val `lambda-5`: @Composable () -> Unit = { ComposableSingletonsLoginKtLambda5() }

    /** Password hint label. */
    internal val `lambda-6`: @Composable () -> Unit = { ComposableSingletonsLoginKtLambda6() }

    /** Login button text. */
    internal val `lambda-7`: @Composable RowScope.() -> Unit = { ComposableSingletonsLoginKtLambda7() }
}
