/*
 * Gathers five parameterless composable lambdas as fields of one object, each bound once when the
 * object loads to a top-level value, so every read returns that same instance; the fifth field is
 * the history icon lambda.
 */
package com.ralbetra.browser.ui.composable.main.bottom

import androidx.compose.runtime.Composable

internal object `ComposableSingletons$ButtonsKt` {

    @Suppress("PrivatePropertyName")
    internal val `lambda-1`: @Composable () -> Unit = ButtonsLambda1
    @Suppress("PrivatePropertyName")
    internal val `lambda-2`: @Composable () -> Unit = ButtonsLambda2
    @Suppress("PrivatePropertyName")
    internal val `lambda-3`: @Composable () -> Unit = ButtonsLambda3
    @Suppress("PrivatePropertyName")
    internal val `lambda-4`: @Composable () -> Unit = ButtonsLambda4
    @Suppress("PrivatePropertyName")
    internal val `lambda-5`: @Composable () -> Unit = historyIcon
}
