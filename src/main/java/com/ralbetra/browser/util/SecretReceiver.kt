/*
 * Broadcast receiver that takes no action on any intent it receives.
 */
package com.ralbetra.browser.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class SecretReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
    }
}
