/*
 * Renders the history search row: a text field bound to the caller's searchText state, and a
 * cancel button that appears while the field is focused. Focus is mirrored into the shared
 * focusState, which drives the button's visibility. Pressing Go and cancelling both call refresh
 * on the paged history items; the typed text itself is not handed to the list here.
 */
package com.ralbetra.browser.ui.composable.history

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.ralbetra.browser.R
import com.ralbetra.browser.persist.History
import com.ralbetra.browser.ui.composable.widget.TSTextField

@Composable
internal fun LazyItemScope.HistoryPageSearchBar(
    searchText: MutableState<TextFieldValue>,
    focusState: MutableState<Boolean>,
    items: LazyPagingItems<History>,
    focusManager: FocusManager
) {
    // The fixed 56dp height keeps the row steady while the cancel button animates in and out.
    Row(
        Modifier
            .padding(horizontal = 16.dp, vertical = 0.dp)
            .height(56.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the field take whatever width the cancel button leaves.
        TSTextField(
            text = searchText,
            hint = stringResource(R.string.search_history),
            onFocusChanged = {
                focusState.value = it.isFocused
            },
            leadingIcon = { MagnifierIcon() },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Go),
            onImeAction = {
                items.refresh()
            },
            modifier = Modifier.weight(1f)
        )
        // Cancel button is shown only while the search field has focus
        AnimatedVisibility(visible = focusState.value) {
            // Sets focusState to false directly as well as clearing focus, so the button hides
            // without waiting on onFocusChanged, then refreshes the list for the emptied text.
            IconButton(
                onClick = {
                    searchText.value = TextFieldValue()
                    focusState.value = false
                    focusManager.clearFocus()
                    items.refresh()
                },
                modifier = Modifier
                    .widthIn(min = 56.dp, max = 72.dp),
                content = { CancelIcon() }
            )
        }
    }
}
