package com.ralbetra.browser.ui.composable.via

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Singleton lambdas for Login screen composables.
 */
internal object LoginLambdas {
    /** Empty icon content of the first app bar back button. */
    internal val firstBackIcon: @Composable () -> Unit = { FirstBackIcon() }

    /** First app bar action: back button navigating up. */
    internal val firstBackButton: @Composable RowScope.() -> Unit = { FirstBackButton() }

    /** Empty icon content of the second app bar back button. */
    internal val secondBackIcon: @Composable () -> Unit = { SecondBackIcon() }

    /** Second app bar action: back button navigating up. */
    internal val secondBackButton: @Composable RowScope.() -> Unit = { SecondBackButton() }

    /** Email hint label. */
    internal val emailHint: @Composable () -> Unit = { EmailHint() }

    /** Password hint label. */
    internal val passwordHint: @Composable () -> Unit = { PasswordHint() }

    /** Login button text. */
    internal val loginButtonText: @Composable RowScope.() -> Unit = { LoginButtonText() }
}
