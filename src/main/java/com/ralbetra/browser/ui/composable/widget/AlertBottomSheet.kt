/*
 * Holds one app-wide bottom sheet. open hands composable content to a shared BottomDrawerState,
 * and close suspends on that state, so closing needs a coroutine. Builder collects a message and
 * at most two buttons, and show opens the sheet with them. Each button runs its action and then
 * launches close from a scope remembered inside the sheet content.
 */
package com.ralbetra.browser.ui.composable.widget

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * The app-wide bottom sheet, drawn by the TSBottomDrawer around all pages (MainActivity).
 */
object AlertBottomSheet {
    /**
     * Because it lives in an object, every open and close in the process acts on this one state.
     */
    val drawerState = BottomDrawerState()

    fun open(content: @Composable () -> Unit) = drawerState.open(content)

    suspend fun close() = drawerState.close()

    /** A confirm sheet: a message and up to two buttons; a button runs its action and closes. */
    class Builder(private val context: Context) {
        private var message = ""
        // Slot 0 holds the negative button and slot 1 the positive one. After filterNotNull the
        // negative button is drawn first, left of the positive one, in the end-aligned row.
        // Calling a setter again replaces its slot.
        private val buttons = arrayOfNulls<Pair<Int, () -> Unit>>(2)

        fun setMessage(message: String) = apply { this.message = message }

        fun setPositiveButton(@StringRes res: Int, onClick: () -> Unit) = apply { buttons[1] = res to onClick }

        fun setNegativeButton(@StringRes res: Int, onClick: () -> Unit) = apply { buttons[0] = res to onClick }

        fun show() {
            // These local copies are what the content lambda captures, so setter calls made after
            // show don't change a sheet already open.
            val message = message
            val buttons = buttons.filterNotNull()
            AlertBottomSheet.open {
                val scope = rememberCoroutineScope()
                Column(Modifier.padding(16.dp)) {
                    Text(message, modifier = Modifier.padding(8.dp))
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                        // Each button's own action runs before the close is launched.
                        buttons.forEach { (res, onClick) ->
                            TextButton(onClick = {
                                onClick()
                                scope.launch { AlertBottomSheet.close() }
                            }) {
                                Text(context.getString(res))
                            }
                        }
                    }
                }
            }
        }
    }
}
