/*
 * Builds the bookmark forms: AddFolder and EditBookmark keep their field text in remembered state
 * and pass it to the shared BookmarkForm. BookmarkForm draws the title bar, one text field per
 * editable value and a save button. The save and delete lambdas only change the Bookmark.
 * BookmarkForm calls PageController.navigateUp after either one, so every finished form returns to
 * the previous page. Text is trimmed only when saved.
 */
package com.ralbetra.browser.ui.composable.bookmark

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.ralbetra.browser.R
import com.ralbetra.browser.persist.Bookmark
import com.ralbetra.browser.persist.BookmarkType
import com.ralbetra.browser.ui.composable.widget.TSAppBar
import com.ralbetra.browser.ui.composable.widget.page.PageController

/**
 * Adds a folder named by the user under parent, then goes back.
 */
@Composable
fun AddFolder(parent: Bookmark) {
    // Keyed on parent, so opening the form for another folder starts with an empty name instead of
    // the last text typed.
    val name = remember(parent) { mutableStateOf(TextFieldValue()) }
    // url is null, so only the name field is shown, and no onDelete is passed, so a new folder
    // never gets a delete icon.
    BookmarkForm(stringResource(R.string.storage_new_folder), name, null) {
        // The button is enabled only for non-blank text, so the trimmed name always has at least
        // one character.
        parent.addChild(Bookmark(name = name.value.text.trim(), type = BookmarkType.Folder))
    }
}

/**
 * Changes the name (and for a bookmark the URL) of bookmark, or deletes it, then goes back.
 */
@Composable
fun EditBookmark(bookmark: Bookmark) {
    // Both fields start from the stored values and are reset when a different bookmark is passed
    // in.
    val name = remember(bookmark) { mutableStateOf(TextFieldValue(bookmark.name)) }
    val url = remember(bookmark) { mutableStateOf(TextFieldValue(bookmark.url)) }
    // For a folder the url state still exists but is passed as null, so no URL field is shown and
    // the enabled check ignores it.
    val isUrl = bookmark.type == BookmarkType.Url
    BookmarkForm(stringResource(R.string.edit), name, if (isUrl) url else null, onDelete = {
        bookmark.remove()
    }) {
        // The name and URL are written to the object first, then stored together by the single
        // update call.
        bookmark.name = name.value.text.trim()
        if (isUrl) bookmark.url = url.value.text.trim()
        bookmark.update()
    }
}

/**
 * Shared layout. A null url hides the URL field and a null onDelete hides the delete icon. Each
 * action runs before navigateUp, so the change is made while this page is still shown.
 */
@Composable
private fun BookmarkForm(
    title: String,
    name: MutableState<TextFieldValue>,
    url: MutableState<TextFieldValue>?,
    onDelete: (() -> Unit)? = null,
    onSave: () -> Unit
) {
    Scaffold { padding ->
        Column(Modifier.padding(padding)) {
            TSAppBar(title) {
                if (onDelete != null) {
                    IconButton(onClick = { onDelete(); PageController.navigateUp() }) {
                        Icon(Icons.Default.Delete, stringResource(R.string.storage_delete))
                    }
                }
            }
            FormField(stringResource(R.string.title), name)
            // With url null, the enabled check below compares null != false, which is true, so a
            // missing URL never blocks saving; a name of "  " is blank and disables the button.
            url?.let { FormField(stringResource(R.string.url), it) }
            // Saving is refused while a shown field is blank.
            val enabled = name.value.text.isNotBlank() && url?.value?.text?.isNotBlank() != false
            Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.CenterEnd) {
                // enabled is recomputed on each recomposition caused by typing, because it reads
                // both field states.
                Button(onClick = { onSave(); PageController.navigateUp() }, enabled = enabled) {
                    Text(stringResource(R.string.storage_save))
                }
            }
        }
    }
}

/**
 * Each edit is written straight back into the caller's state, so that state is the only copy of
 * the text.
 */
@Composable
private fun FormField(label: String, state: MutableState<TextFieldValue>) {
    TextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
    )
}
