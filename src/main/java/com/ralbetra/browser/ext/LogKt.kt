/*
 * Debug and error logging to Logcat under one shared tag.
 */
package com.ralbetra.browser.ext

import android.util.Log

private const val TAG = "RalbetraBrowser"

fun logD(msg: String) {
    Log.d(TAG, msg)
}

fun logE(msg: String, e: Throwable? = null) {
    Log.e(TAG, msg, e)
}
