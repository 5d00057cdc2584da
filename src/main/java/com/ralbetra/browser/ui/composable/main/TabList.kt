/*
 * Shows every open tab as a two-column grid of cards with title, site icon, close button and page
 * snapshot, and animates a snapshot overlay between the full view and the active card. TabList
 * holds the animation state: the active tab's snapshot is drawn over the grid and shrinks from
 * full view size onto that card's measured rectangle. Tapping a card with a snapshot grows the
 * overlay back to full size, and then the UI state switches to Main. TabItem draws one card and
 * reports taps through onTap, while its close button edits TabManager.tabs directly and picks the
 * next active tab.
 */
package com.ralbetra.browser.ui.composable.main

import android.graphics.Bitmap
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateIntOffsetAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbetra.browser.ext.tap
import com.ralbetra.browser.persist.IconMap
import com.ralbetra.browser.tab.Tab
import com.ralbetra.browser.tab.TabManager
import com.ralbetra.browser.tab.active
import com.ralbetra.browser.ui.composable.widget.statusBarHeight
import com.ralbetra.browser.ui.home.UIState
import com.ralbetra.browser.ui.LocalViewModel as localViewModel

@Composable
fun TabList() {
    val model = localViewModel.current

    val tabs = TabManager.tabs

    // Host view size in pixels, used as the full-screen rectangle the overlay starts from and
    // returns to.
    val width = LocalView.current.width
    val height = LocalView.current.height

    // Target rectangle for the overlay, which starts as the whole view at the origin so the first
    // frame covers the screen.
    var targetOffset by remember { mutableStateOf(IntOffset.Zero) }
    var targetSize by remember { mutableStateOf(IntSize(width, height)) }

    val density = LocalDensity.current
    // Set on first composition so the overlay shrinks onto the active card; cleared by
    // finishedListener once the offset settles away from the origin.
    var showAnim by remember { mutableStateOf(true) } // first
    // Set by tapping another tab that has a snapshot; it makes all three animations zero-length
    // and lets the newly active card's measurement become the target.
    var resetAnim by remember { mutableStateOf(false) } // second
    // Set while the overlay grows back to full view; when that finishes, finishedListener switches
    // to UIState.Main.
    var hideAnim by remember { mutableStateOf(false) } // last

    val listState = rememberLazyGridState()

    val statusBar = statusBarHeight()

    LazyVerticalGrid(
        GridCells.Fixed(2),
        modifier = Modifier
            .fillMaxSize()
            .background(color = MaterialTheme.colorScheme.surface),
        state = listState,
        contentPadding = PaddingValues(8.dp),
    ) {
        items(tabs.size) {
            val tab = tabs[it]
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(2 / 3f)
                    .padding(8.dp)
                    .onGloballyPositioned { layoutCoordinates ->
                        if (tab.info.isActive && (showAnim || resetAnim)) {
                            // The target is the card inset by 2dp on each side and 32dp in height,
                            // pushed down by 30dp less the status bar. At density 2 with a 24dp
                            // status bar, a 400x600 card at (16,100) gives size 392x536 at offset
                            // (20,112).
                            with(density) {
                                targetSize =
                                    IntSize(
                                        (layoutCoordinates.size.width - 4.dp.toPx()).toInt(),
                                        (layoutCoordinates.size.height - 32.dp.toPx()).toInt()
                                    )
                                val pos = layoutCoordinates.positionInRoot()
                                targetOffset =
                                    IntOffset(
                                        (pos.x + 2.dp.toPx()).toInt(),
                                        (pos.y + (30.dp - statusBar).toPx()).toInt()
                                    )
                            }
                        }
                    },
            ) {
                TabItem(tabs[it]) {
                    // Captured before tab.active() so it tells whether the tapped tab was already
                    // the active one.
                    val active = tab.info.isActive
                    tab.active()
                    // With no snapshot there is nothing to animate, so the UI goes straight to
                    // Main.
                    if (tab.previewState.value != null){
                        if (active) {
                            // Tapping the active card sends the overlay back to full view; the
                            // hideAnim branch of finishedListener then finishes the switch to
                            // Main.
                            hideAnim = true
                            targetOffset = IntOffset.Zero
                            targetSize = IntSize(width, height)
                        } else {
                            // Another tab was tapped: while resetAnim is true, the newly active
                            // card's measurement becomes the target, and the zero-length animation
                            // jumps the overlay there before the hide phase starts.
                            resetAnim = true
                        }
                    } else {
                        model.uiState.value = UIState.Main
                    }
                }
            }
        }
    }

    // Without an active tab, nothing below runs and no overlay is drawn.
    val activeTab = tabs.firstOrNull { it.info.isActive } ?: return
    // The scroll and the overlay both need the active tab's snapshot; without it the grid is shown
    // alone.
    activeTab.previewState.value?.also { preview ->
        LaunchedEffect(listState) {
            // Scrolling brings the active card into layout so its onGloballyPositioned can supply
            // the target rectangle.
            listState.scrollToItem(tabs.indexOf(activeTab))
        }
        // finishedListener advances the states. The first branch needs a non-zero offset so that
        // ending at the origin does not clear showAnim. After a reset it starts the hide, and
        // after the hide it switches to Main.
        val offsetAnimate by animateIntOffsetAsState(
            targetValue = targetOffset, animationSpec = if (resetAnim) {
                tween(0)
            } else {
                spring()
            },
            finishedListener = {
                if (showAnim && it != IntOffset.Zero) {
                    showAnim = false
                } else if (resetAnim) {
                    resetAnim = false
                    hideAnim = true
                    targetOffset = IntOffset.Zero
                    targetSize = IntSize(width, height)
                } else if (hideAnim) {
                    hideAnim = false
                    model.uiState.value = UIState.Main
                }
            }
        )

        // Width and height animate in dp with the same spec choice as the offset, so all three
        // snap together while resetAnim is set.
        val widthDp by animateDpAsState(
            targetValue = with(density) {
                targetSize.width.toDp()
            }, animationSpec = if (resetAnim) {
                tween(0)
            } else {
                spring()
            }
        )
        val heightDp by animateDpAsState(
            targetValue = with(density) {
                targetSize.height.toDp()
            }, animationSpec = if (resetAnim) {
                tween(0)
            } else {
                spring()
            }
        )
        // Drawn only during the show and hide phases, so the jump made under resetAnim alone is
        // not visible.
        if (showAnim || hideAnim) {
            // Top-aligned FillWidth matches the card's own preview image, so the overlay lines up
            // with it when it lands.
            Image(
                preview.asImageBitmap(), activeTab.urlState.value, modifier = Modifier
                    .absoluteOffset { offsetAnimate }
                    .size(widthDp, heightDp),
                alignment = Alignment.TopCenter,
                contentScale = ContentScale.FillWidth,
            )
        }
    }
}

@Composable
fun TabItem(tab: Tab, onTap: () -> Unit) {
    val context = LocalContext.current

    val model = localViewModel.current

    val titleState = tab.titleState
    val previewState = tab.previewState
    val urlState = tab.urlState

    // The favicon is looked up by the tab's current URL; when it is null, the header shows no
    // icon.
    val bitmap: Bitmap? = IconMap[urlState.value]

    // A tap anywhere on the card goes to onTap; only the active tab gets a visible 2dp primary
    // border.
    Column(
        modifier = Modifier
            .tap {
                onTap()
            }
            .border(
                width = if (tab.info.isActive) {
                    2.dp
                } else {
                    0.dp
                },
                color = MaterialTheme.colorScheme.primary,
                shape = RoundedCornerShape(4.dp)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.height(28.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (bitmap != null) {
                Image(
                    bitmap.asImageBitmap(), "",
                    modifier = Modifier
                        .size(22.dp)
                        .padding(start = 3.dp)
                )
            }
            Text(
                text = titleState.value,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 3.dp),
                fontSize = 12.sp,
                fontWeight = FontWeight.W500,
                maxLines = 1,
            )
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clickable {
                        // The index is read before removal, so afterwards the same index names the
                        // following tab. Removing B from [A,B,C] activates C. Removing C activates
                        // B through last(). Removing the only tab opens a new home tab and shows
                        // Main.
                        val index = TabManager.tabs.indexOf(tab)
                        TabManager.remove(tab)
                        // A replacement is chosen only when the closed tab was the active one;
                        // closing any other tab leaves the active tab as it is.
                        if (tab.info.isActive) {
                            if (TabManager.tabs.size > index) {
                                TabManager.tabs[index].active()
                            } else if (TabManager.tabs.isNotEmpty()) {
                                TabManager.tabs.last().active()
                            } else {
                                TabManager.newTab(context).apply {
                                    goHome()
                                    active()
                                }.also {
                                    model.uiState.value = UIState.Main
                                }
                            }
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Close",
                    modifier = Modifier
                        .size(22.dp)
                        .padding(3.dp)
                )
            }
        }
        Spacer(
            Modifier
                .height(0.5.dp)
                .fillMaxWidth()
                .background(Color.LightGray)
        )
        // The snapshot fills the card's remaining height below the header and divider; with no
        // snapshot, the card shows only its header.
        previewState.value?.also { bitmap ->
            Image(
                bitmap.asImageBitmap(),
                urlState.value,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                alignment = Alignment.TopCenter,
                contentScale = ContentScale.FillWidth,
            )
        }
    }
}
