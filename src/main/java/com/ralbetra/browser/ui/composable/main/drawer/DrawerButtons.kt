/*
 * Drawer-row buttons that act on the tab held in TabManager.currentTab: back, forward, share, and
 * a bookmark toggle. Each reads that tab through a delegated state, so the buttons recompose when
 * the tab changes. Each takes weight 1f at 48dp high, so the buttons split the row evenly.
 */
package com.ralbetra.browser.ui.composable.main.drawer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BookmarkAdded
import androidx.compose.material.icons.outlined.BookmarkAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ralbetra.browser.R
import com.ralbetra.browser.persist.Bookmark
import com.ralbetra.browser.persist.BookmarkType
import com.ralbetra.browser.tab.TabManager
import com.ralbetra.browser.ui.LocalViewModel

@Composable
fun RowScope.BackButton() {
    // A missing tab or a missing state leaves canGoBack false, which disables the button.
    val currentTab by TabManager.currentTab
    val canGoBack = currentTab?.canGoBackState?.value ?: false

    IconButton(
        onClick = {
          currentTab?.onBackPressed()
        },
        modifier = Modifier
            .weight(1f)
            .height(48.dp),
        enabled = canGoBack,
        content = {
          BackIcon()
        }
    )
}

@Composable
fun RowScope.ForwardButton() {
  val currentTab by TabManager.currentTab
  // Same fallback as BackButton: with no tab the button is disabled.
  val canGoForward = currentTab?.canGoForwardState?.value ?: false

  IconButton(
    onClick = {
      currentTab?.goForward()
    },
    modifier = Modifier
      .weight(1f)
      .height(48.dp),
    enabled = canGoForward,
    content = {
      ForwardIcon()
    }
  )
}

@Composable
fun RowScope.ShareButton() {
  val viewModel = LocalViewModel.current
  val currentTab by TabManager.currentTab
  IconButton(
    onClick = {
      val url = currentTab?.urlState?.value ?: ""
      viewModel.share(url)
    },
    modifier = Modifier
      .weight(1f)
      .height(48.dp),
    content = {
      ShareIcon()
    }
  )
}

@Composable
fun RowScope.AddBookmarkButton() {
  val currentTab by TabManager.currentTab

  // Nothing to bookmark without a loaded URL
  val url = currentTab?.urlState?.value ?: return
  // A page with no title still gets a bookmark name from the string resource.
  val title = currentTab?.titleState?.value ?: stringResource(R.string.untiled)

  // Looked up when first composed and again when the url changes, then held as local state so
  // each click flips the icon without another lookup.
  val state = remember(url) {
    mutableStateOf(Bookmark.findByUrl(url))
  }

  IconButton(
    onClick = {
      if (state.value == null) {
        val bookmark = Bookmark(
          url = url,
          name = title,
          type = BookmarkType.Url
        )
        // New bookmarks always go directly under the root folder.
        Bookmark.root.addChild(bookmark)

        // Holding the new bookmark lets the next click remove that same entry.
        state.value = bookmark
      } else {
        // Removes whichever bookmark the state holds, whether found by lookup or created by a
        // click.
        state.value?.remove()
        state.value = null
      }
    },
    modifier = Modifier
      .weight(1f)
      .height(48.dp),
    content = {
      val icon: ImageVector
      val tint: Color
      if (state.value != null) {
        // Filled icon in the primary colour marks the page as bookmarked.
        icon = Icons.Filled.BookmarkAdded
        tint = MaterialTheme.colorScheme.primary
      } else {
        icon = Icons.Outlined.BookmarkAdd
        tint = MaterialTheme.colorScheme.onSurface
      }
      Icon(
        imageVector = icon,
        contentDescription = "Bookmark",
        tint = tint
      )
    }
  )
}
