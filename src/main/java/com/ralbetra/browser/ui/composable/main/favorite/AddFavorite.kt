/*
 * Shows a scrollable form for a favorite's title and URL, prefilled from an existing Favorite or
 * left empty, and saves it through the app database. The form text lives in remembered
 * MutableState holders. Both the text fields and the private save helper write to these holders.
 * On save, the helper updates or creates the Favorite, stores it, clears both holders and then
 * hands the Favorite to onDismiss. Each label turns the theme's primary color while its field has
 * focus.
 */
package com.ralbetra.browser.ui.composable.main.favorite

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.ralbetra.browser.R
import com.ralbetra.browser.persist.AppDatabase
import com.ralbetra.browser.persist.Favorite

/**
 * A null favorite means add mode, so the header shows the add string and saving creates a new
 * Favorite. The remembers have no keys, so the fields take their starting text only on first
 * composition. Passing a different favorite later does not reset them.
 */
@Composable
fun AddFavorite(favorite: Favorite? = null, onDismiss: (Favorite) -> Unit) {
    val focusManager = LocalFocusManager.current
    val contentColor = LocalContentColor.current

    val title = remember { mutableStateOf(TextFieldValue(favorite?.title ?: "")) }
    val url = remember { mutableStateOf(TextFieldValue(favorite?.url ?: "")) }

    val primaryColor = MaterialTheme.colorScheme.primary
    // Both labels start in the content color captured at first composition, and onFocusChanged
    // switches between that color and primary.
    val titleColor = remember { mutableStateOf(contentColor) }
    val urlColor = remember { mutableStateOf(contentColor) }

    // This is recomputed on every recomposition and needs non-whitespace text in both fields. A
    // title of "  " keeps Save disabled.
    val isConfirmEnable = title.value.text.isNotBlank() && url.value.text.isNotBlank()

    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
        Box(
            modifier = Modifier.height(56.dp).fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = if (favorite == null) stringResource(R.string.add) else stringResource(R.string.edit),
                fontWeight = FontWeight.Bold
            )
        }
        Text(
            text = stringResource(R.string.title),
            modifier = Modifier.padding(start = 16.dp, top = 16.dp),
            color = titleColor.value
        )
        // ImeAction.Next moves focus down to the URL field, which turns the title label back to
        // the content color.
        TextField(
            value = title.value,
            onValueChange = { title.value = it },
            modifier = Modifier.fillMaxWidth()
                .onFocusChanged { titleColor.value = if (it.isFocused) primaryColor else contentColor }
                .padding(horizontal = 16.dp),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(
                onNext = { focusManager.moveFocus(FocusDirection.Down) }
            )
        )
        Text(
            text = stringResource(R.string.url),
            modifier = Modifier.padding(start = 16.dp, top = 16.dp),
            color = urlColor.value
        )
        // ImeAction.Done clears focus, so this label returns to the content color through
        // onFocusChanged.
        TextField(
            value = url.value,
            onValueChange = { url.value = it },
            modifier = Modifier.fillMaxWidth()
                .onFocusChanged { urlColor.value = if (it.isFocused) primaryColor else contentColor }
                .padding(horizontal = 16.dp),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = { focusManager.clearFocus() }
            )
        )
        Box(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 32.dp).fillMaxWidth(),
            contentAlignment = Alignment.CenterEnd
        ) {
            // The state holders are passed rather than their text, so the helper can empty the
            // form after saving.
            Button(onClick = {
                addFavorite(favorite, url, title, onDismiss)
            }, enabled = isConfirmEnable) { Text(stringResource(R.string.storage_save)) }
        }
    }
}

/**
 * Saves the form contents, resets the form and reports the saved Favorite to the caller.
 */
private fun addFavorite(
    favorite: Favorite?,
    url: MutableState<TextFieldValue>,
    title: MutableState<TextFieldValue>,
    onDismiss: (Favorite) -> Unit
) {
    // Update the edited favorite in place, or create a new one
    val favorite = favorite?.also {
        // This changes the caller's own Favorite object before it is stored, so the caller sees
        // the new values.
        it.url = url.value.text
        it.title = title.value.text
    } ?: Favorite(url.value.text, title.value.text)

    // In edit mode this receives the same instance that was passed in, otherwise a new Favorite
    // built from the field text.
    AppDatabase.instance.favoriteDao().insertOrUpdate(favorite)

    // Clearing both fields makes isConfirmEnable false on the next recomposition, so Save stays
    // disabled while the form remains shown.
    title.value = TextFieldValue()
    url.value = TextFieldValue()
    // The callback gets the stored object, not a copy of the field text.
    onDismiss(favorite)
}
