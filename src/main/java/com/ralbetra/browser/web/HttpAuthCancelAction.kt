/*
 * Cancels a pending HTTP authentication request when invoked as a function.
 */
package com.ralbetra.browser.web

import android.webkit.HttpAuthHandler

internal class HttpAuthCancelAction(
    private val handler: HttpAuthHandler
) : () -> Unit {
    override fun invoke() {
        handler.cancel()
    }
}
