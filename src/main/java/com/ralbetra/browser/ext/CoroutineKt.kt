package com.ralbetra.browser.ext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * App-wide scope for disk and database work; one failed job does not cancel the others.
 */
val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
