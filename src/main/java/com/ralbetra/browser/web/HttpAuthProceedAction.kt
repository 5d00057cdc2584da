/*
 * Answers a pending HTTP authentication request with the credentials held in two Compose states.
 */
package com.ralbetra.browser.web

import android.webkit.HttpAuthHandler
import androidx.compose.runtime.MutableState

internal class HttpAuthProceedAction(
    private val handler: HttpAuthHandler,
    private val userState: MutableState<String>,
    private val passwordState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Both values are read when invoked, not when the action is constructed.
        handler.proceed(userState.value, passwordState.value)
    }
}
