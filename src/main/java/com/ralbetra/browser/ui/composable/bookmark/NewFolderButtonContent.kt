/*
 * Draws a new-folder icon button for a row that navigates to the "addFolder" page, passing the
 * folder currently held in the shared state.
 */
package com.ralbetra.browser.ui.composable.bookmark

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralbetra.browser.persist.Bookmark
import com.ralbetra.browser.ui.composable.widget.page.PageController

internal class NewFolderButtonContent(private val currentFolder: MutableState<Bookmark>) :
    @Composable
    (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The folder is read when the button is clicked, so it targets whichever folder is open at
        // that moment.
        IconButton(
            onClick = { PageController.navigate("addFolder", currentFolder.value) },
            content = { Icon(Icons.Default.CreateNewFolder, null) }
        )
    }
}
