package com.ralbetra.browser.ui.composable.bookmark

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.ralbetra.browser.persist.Bookmark
import com.ralbetra.browser.ui.composable.widget.TSAppBar

/**
 * The open folder's name with the new-folder action, then its children.
 */
@Composable
fun BookmarkPageContent(padding: PaddingValues, currentFolder: MutableState<Bookmark>) {
    Column(Modifier.padding(padding)) {
        // The action is called directly: the Compose compiler does not bridge a class that implements a
        // composable function type.
        TSAppBar(currentFolder.value.name) { NewFolderButtonContent(currentFolder).invoke(this) }
        LazyColumn(content = BookmarkListContent(currentFolder))
    }
}
