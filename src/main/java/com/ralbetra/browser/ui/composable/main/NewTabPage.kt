/*
 * Builds the new-tab screen: a search icon, a tappable field that switches the shared view model's
 * UI state to Search, and a five-column grid of favorites loaded from the app database. The
 * favorites live in one snapshot state list that NewTabPage remembers. Each delete or edit writes
 * to the database first and then calls refreshFavorites. That call replaces the list's contents
 * with a fresh getAll, so the grid recomposes from what is stored.
 */
package com.ralbetra.browser.ui.composable.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Search as OutlinedSearch
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbetra.browser.R
import com.ralbetra.browser.ext.logD
import com.ralbetra.browser.ext.tap
import com.ralbetra.browser.persist.AppDatabase
import com.ralbetra.browser.persist.Favorite
import com.ralbetra.browser.ui.LocalViewModel
import com.ralbetra.browser.ui.composable.main.favorite.AddFavorite
import com.ralbetra.browser.ui.composable.main.favorite.FavoriteItem
import com.ralbetra.browser.ui.composable.widget.AlertBottomSheet
import com.ralbetra.browser.ui.home.UIState

import kotlinx.coroutines.launch

@Composable
fun NewTabPage() {
    logD("NewTabPage start")
    val scope = rememberCoroutineScope()
    // The database is read once, on first composition. Because remember keeps this list across
    // recompositions, later changes reach the grid only through refreshFavorites.
    val favorites = remember { mutableStateListOf(*AppDatabase.getInstance().favoriteDao().getAll().toTypedArray()) }

    Column(modifier = Modifier.background(MaterialTheme.colorScheme.surface), horizontalAlignment = Alignment.CenterHorizontally) {
        // This spacer and the weighted one below split the leftover height equally, centring the
        // content vertically. The fixed 64dp spacer at the end lifts that centre above the bottom
        // edge.
        Spacer(Modifier.weight(1f))
        Image(imageVector = Icons.Outlined.OutlinedSearch, contentDescription = "explorer", colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface))
        NewTabTextField(modifier = Modifier.padding(32.dp))
        LazyVerticalGrid(columns = GridCells.Fixed(5), modifier = Modifier.padding(horizontal = 16.dp)) {
            // Items are addressed by position only, so after a refresh the same index may point to
            // a different favorite.
            items(favorites.size) { index ->
                val onDelete = remember(favorites, index) {
                    {
                        // favorites[index] is read when the delete runs, not when the item was
                        // composed. The whole list is then reloaded from the database rather than
                        // the one entry being removed locally.
                        AppDatabase.getInstance().favoriteDao().delete(favorites[index])
                        refreshFavorites(favorites)
                    }
                }
                FavoriteItem(favorites[index], {
                    // Edit the favorite in a bottom sheet, then reload the grid once it is closed
                    AlertBottomSheet.open {
                        AddFavorite(favorites[index]) {
                            // Closing the sheet and reloading are launched in the page's
                            // remembered coroutine scope, which is cancelled if NewTabPage leaves
                            // the composition.
                            scope.launch {
                                AlertBottomSheet.close()
                                refreshFavorites(favorites)
                            }
                        }
                    }
                }, onDelete)
            }
        }
        Spacer(Modifier.weight(1f))
        Spacer(Modifier.height(64.dp))
    }
    logD("NewTabPage end")
}

/**
 * Only the contents are replaced, not the list object, so the instance remembered by NewTabPage
 * and captured by the item callbacks stays the one being shown.
 */
private fun refreshFavorites(favorites: SnapshotStateList<Favorite>) {
    val all = AppDatabase.getInstance().favoriteDao().getAll()
    favorites.clear()
    favorites.addAll(all)
}

@Composable
fun NewTabTextField(modifier: Modifier) {
    val viewModel = LocalViewModel.current
    // The tap offset is ignored, so a tap anywhere on the field switches to the Search state.
    val onClick: (Offset) -> Unit = {
        viewModel.uiState.value = UIState.Search
    }

    // The outer Box stacks the rounded background and the icon-and-label row on top of each other,
    // both centred, with one tap handler covering the whole field.
    Box(modifier = modifier.tap(onClick), contentAlignment = Alignment.Center) {
        // The corner radius of 20dp is half the 40dp height, so both ends of the pill are fully
        // round. The border and the background use the same shape so they line up.
        Box(
            modifier = Modifier
                .height(40.dp)
                .fillMaxWidth()
                .border(1.dp, Color.LightGray, RoundedCornerShape(20.dp))
                .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(20.dp))
        )
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Search, "Search", modifier = Modifier.padding(start = 8.dp, end = 16.dp), tint = MaterialTheme.colorScheme.onPrimary)
            Text(stringResource(R.string.address_bar), color = MaterialTheme.colorScheme.onPrimary, fontSize = 13.sp, maxLines = 1)
        }
    }
}
