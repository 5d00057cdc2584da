/*
 * Draws a single-line field on BasicTextField, decorated as a rounded, bordered pill filled with
 * the primary colour. The caller owns the text as a MutableState. Each edit is written into it
 * first and only then passed to onValueChange, so the field and any reader of that state agree. An
 * optional leading icon sits before the input, and the hint is overlaid only while the text is
 * empty.
 */
package com.ralbetra.browser.ui.composable.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One-line rounded text field. The text lives in [text]; [hint] shows while it is empty;
 * [onImeAction] runs on the keyboard action unless [keyboardActions] are given.
 */
@Composable
fun TSTextField(
    modifier: Modifier = Modifier,
    text: MutableState<TextFieldValue>,
    hint: String = "",
    onFocusChanged: (FocusState) -> Unit = {},
    leadingIcon: (@Composable () -> Unit)? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions? = null,
    onValueChange: (TextFieldValue) -> Unit = {},
    onImeAction: () -> Unit = {},
) {
    // Text and cursor use onPrimary because the decoration is filled with primary. Changing one
    // colour without the other can leave the typed text unreadable.
    val color = MaterialTheme.colorScheme.onPrimary
    // Passing keyboardActions replaces the default completely, so onImeAction is then never
    // called. Otherwise onAny sends every IME action, such as Done, Go or Search, to onImeAction.
    BasicTextField(
        value = text.value,
        onValueChange = {
            text.value = it
            onValueChange(it)
        },
        modifier = modifier.onFocusChanged(onFocusChanged),
        singleLine = true,
        textStyle = TextStyle(color = color, fontSize = 14.sp),
        cursorBrush = SolidColor(color),
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions ?: KeyboardActions(onAny = { onImeAction() }),
        decorationBox = { innerTextField ->
            Box(contentAlignment = Alignment.Center) {
                // The 20dp corner radius is half of the 40dp height, so both ends of the field are
                // fully round.
                Row(
                    modifier = Modifier
                        .height(40.dp)
                        .fillMaxWidth()
                        .border(1.dp, Color.LightGray, RoundedCornerShape(20.dp))
                        .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(20.dp))
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The spacer is added only with an icon, so without one the input starts right
                    // at the 12dp padding.
                    leadingIcon?.let {
                        it()
                        Spacer(Modifier.width(8.dp))
                    }
                    Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                        // The hint is drawn before innerTextField in the same Box, so the input
                        // and cursor draw over it. Typing "a" writes "a" into text, isEmpty turns
                        // false, and the hint is gone on the next composition.
                        if (text.value.text.isEmpty()) {
                            // maxLines 1 with an ellipsis keeps a long hint inside the weighted
                            // box, which is all the width the icon leaves.
                            Text(hint, color = Color.Gray, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                        innerTextField()
                    }
                }
            }
        }
    )
}
