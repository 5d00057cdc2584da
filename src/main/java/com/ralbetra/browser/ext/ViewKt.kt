/*
 * Extensions for views and Compose modifiers that detach a view, toggle the system bars, find the
 * hosting activity, and route tap or long-press positions into callbacks.
 */
package com.ralbetra.browser.ext

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

/**
 * Hidden bars reappear on a swipe; if the view has no insets controller, nothing changes.
 */
fun View.setFullScreen(enable: Boolean) {
    val insetsController = ViewCompat.getWindowInsetsController(this)
    insetsController?.systemBarsBehavior =
        WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_SWIPE
    if (enable) {
        insetsController?.hide(WindowInsetsCompat.Type.statusBars())
        insetsController?.hide(WindowInsetsCompat.Type.navigationBars())
    } else {
        insetsController?.show(WindowInsetsCompat.Type.statusBars())
        insetsController?.show(WindowInsetsCompat.Type.navigationBars())
    }
}

/**
 * Only a direct cast is tried, so a context that wraps the activity yields null.
 */
fun View.getActivity(): Activity? {
    return context as? Activity
}

fun Modifier.tap(
    block: (Offset) -> Unit
) = pointerInput(block) {
    detectTapGestures(
        onTap = block
    )
}

fun Modifier.longPress(
    block: (Offset) -> Unit
) = pointerInput(Unit) {
    this.detectTapGestures(
        onLongPress = block
    )
}
