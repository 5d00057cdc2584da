/*
 * Draws one favorite as a tile with an icon over its title. A tap loads the favorite's URL in the
 * current tab, and a long press opens a menu whose edit and delete entries call the caller's
 * callbacks. The icon comes from the first of three sources that works: a built-in default with
 * the same URL and a resolvable icon resource, then a bitmap from IconMap, then a generic info
 * icon. The local showPopup flag links the gesture handler to the menu.
 */
package com.ralbetra.browser.ui.composable.main.favorite

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbetra.browser.R
import com.ralbetra.browser.persist.Favorite
import com.ralbetra.browser.persist.Favorites
import com.ralbetra.browser.persist.IconMap
import com.ralbetra.browser.tab.TabManager

@Composable
fun FavoriteItem(
    favorite: Favorite,
    onUpdate: () -> Unit,
    onDelete: () -> Unit
) {
    val context = LocalContext.current
    // Kept across recompositions; a long press sets it, and a dismiss or either menu action clears
    // it.
    var showPopup by remember { mutableStateOf(false) }
    // Matches on exact URL equality, and the first default with that URL wins.
    val override = Favorites.default.find { it.url == favorite.url }
    // The built-in icon is only used when its resource id still resolves
    val overrideValid = override != null && try {
        // getResourceName throws Resources.NotFoundException for an unknown id, so that case and
        // any other exception count as invalid.
        context.resources.getResourceName(override.iconRes) != null
    } catch (e: Exception) { false }

    // Keyed on the favorite, so the gesture detector restarts with the favorite shown in this slot.
    val modifier = Modifier.pointerInput(favorite) {
        // A tap does nothing when there is no current tab, because of the safe call.
        detectTapGestures(
            onLongPress = {
                showPopup = true
            },
            onTap = {
                TabManager.currentTab.value?.loadUrl(favorite.url)
            }
        )
    }
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Spacer(Modifier.height(8.dp))
        // The explicit null check lets override smart-cast to non-null, which overrideValid alone
        // cannot do.
        if (override != null && overrideValid) {
            Box(
                Modifier
                    .size(40.dp)
                    .background(Color(override.color), CircleShape),
                Alignment.Center
            ) {
                Image(
                    painter = painterResource(override.iconRes),
                    contentDescription = "",
                    modifier = Modifier.size(28.dp),
                    contentScale = ContentScale.Inside
                )
            }
        } else {
            // Favorites without a cached bitmap under their URL fall through to the info icon.
            val iconBitmap = IconMap[favorite.url]

            // If the bitmap is null, let yields null and the elvis branch draws the Icon;
            // otherwise Image returns Unit, which is non-null.
            iconBitmap?.asImageBitmap()?.let {
                Image(
                    it, "",
                    Modifier
                        .size(40.dp)
                        .background(Color.Transparent, CircleShape),
                    contentScale = ContentScale.Crop
                )
            } ?: Icon(
                Icons.Default.Info, "", Modifier.size(40.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }
        Text(
            favorite.title, Modifier.padding(vertical = 8.dp),
            fontSize = 12.sp
        )
    }
    // Dismissing the menu, for example by tapping outside, resets the flag that controls it.
    DropdownMenu(
        showPopup, { showPopup = false },
        offset = DpOffset.Zero
    ) {
        DropdownMenuItem({
            Text(stringResource(R.string.edit))
        }, {
            // The menu is hidden before the callback runs, so it does not stay open whatever the
            // callback does.
            showPopup = false
            onUpdate()
        })
        DropdownMenuItem({
            Text(stringResource(R.string.storage_delete))
        }, {
            showPopup = false
            onDelete()
        })
    }

}
