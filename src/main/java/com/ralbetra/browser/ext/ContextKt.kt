/*
 * Shortcuts on Context for reading string resources and looking up system services.
 */
package com.ralbetra.browser.ext

import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

operator fun Context.get(@StringRes id: Int): String = getString(id)

/**
 * Both services are nullable, so callers must handle a missing service.
 */
val Context.notificationManager: NotificationManager?
	get() = ContextCompat.getSystemService(this, NotificationManager::class.java)

val Context.clipboardManager: ClipboardManager?
	get() = ContextCompat.getSystemService(this, ClipboardManager::class.java)
