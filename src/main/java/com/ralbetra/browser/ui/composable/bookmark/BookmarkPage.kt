/*
 * Renders a bookmark browser in Compose. BookmarkPage keeps the folder being viewed as remembered
 * state, starting at Bookmark.root, and passes that state to BookmarkPageContent inside a
 * Scaffold. FolderItem and BookmarkItem each draw one row: a folder with its child count, or a
 * link with its icon and URL. Both rows report taps through the caller's onClick, and each edit
 * button calls PageController with the route "editBookmark" and that row's bookmark. Going back
 * moves up one level through the folder's parent until the root is reached.
 */
package com.ralbetra.browser.ui.composable.bookmark

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.NetworkCell
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ralbetra.browser.R
import com.ralbetra.browser.persist.Bookmark
import com.ralbetra.browser.persist.IconMap
import com.ralbetra.browser.ui.composable.widget.TSBackHandler
import com.ralbetra.browser.ui.composable.widget.page.PageController

@Composable
fun BookmarkPage() {
    // remember keeps the same state holder across recompositions, and assigning value makes every
    // reader recompose with the new folder.
    val currentFolder = remember { mutableStateOf(Bookmark.root) }
    // The first argument is true only below the root, and onBack steps up exactly one level, so
    // from a folder two levels deep it takes two presses to get back to the root.
    TSBackHandler(currentFolder.value.parent != null, onBack = {
        currentFolder.value.parent?.let {
            currentFolder.value = it
        }
    }) {
        Scaffold { innerPadding ->
            BookmarkPageContent(innerPadding, currentFolder)
        }
    }
}

@Composable
fun FolderItem(bookmark: Bookmark, onClick: () -> Unit) {
    Row(
        Modifier.clickable { onClick() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier.padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Icon(Icons.Default.Folder, "Folder", Modifier.size(32.dp))
        }
        // weight(1f) gives the text column the leftover width, which keeps the edit button at the
        // end of the row and lets long names ellipsize.
        Column(Modifier.weight(1f)) {
            Text(bookmark.name, overflow = TextOverflow.Ellipsis, maxLines = 1)
            // Only direct children are counted. A count of 0 shows the empty label, and any other
            // count, such as 3, is passed as the format argument of bookmark_count.
            val size = bookmark.children.size
            Text(
                when {
                    size == 0 -> stringResource(R.string.empty)
                    else -> stringResource(R.string.bookmark_count, size)
                }, style = MaterialTheme.typography.labelLarge
            )
        }
        IconButton(onClick = { PageController.navigate("editBookmark", bookmark) }) {
            Icon(painterResource(R.drawable.ic_edit_bookmark), "ic_edit_bookmark")
        }
    }
}

@Composable
fun BookmarkItem(bookmark: Bookmark, onClick: () -> Unit) {
    Row(
        Modifier.clickable { onClick() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier.padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The icon lookup is keyed by the bookmark's URL string. When no entry exists, a
            // generic network icon tinted with the theme's primary colour is shown instead.
            val image = IconMap[bookmark.url]?.asImageBitmap()
            if (image == null) {
                val color = MaterialTheme.colorScheme.primary
                Icon(Icons.Default.NetworkCell, bookmark.url, Modifier.size(32.dp), tint = color)
            } else {
                Image(image, bookmark.url, Modifier.size(32.dp))
            }
        }
        Column(Modifier.weight(1f)) {
            Text(bookmark.name, overflow = TextOverflow.Ellipsis, maxLines = 1)
            Text(
                bookmark.url,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelLarge
            )
        }
        IconButton(onClick = { PageController.navigate("editBookmark", bookmark) }) {
            Icon(painterResource(R.drawable.ic_edit_bookmark), "ic_edit_bookmark")
        }
    }
}
