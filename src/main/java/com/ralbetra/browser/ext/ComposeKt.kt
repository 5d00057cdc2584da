/*
 * Compose helpers for the display's real size in pixels (system bars included) and for casting
 * State to MutableState.
 */
package com.ralbetra.browser.ext

import android.graphics.Point
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalView

@Composable
fun screenSize(): Point {
	val point = Point()
	LocalView.current.display.getRealSize(point)
	return point
}

/**
 * Throws ClassCastException if the State is not actually mutable.
 */
fun <T> State<T>.asMutable() = this as MutableState<T>
