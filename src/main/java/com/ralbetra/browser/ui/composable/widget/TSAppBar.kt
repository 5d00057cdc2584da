/*
 * Builds a title bar from a Box 56dp tall that holds the headline title, with a Row laid over it.
 * The Row puts an optional back button at the start and the caller's actions at the end. The back
 * button sends a back press to the composition's back dispatcher, so the handlers registered there
 * decide what happens. TSAppBarAction and IconTextActionButton can be used in the actions slot.
 */
package com.ralbetra.browser.ui.composable.widget

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * Shared default for the actions slot, so callers with no actions need not pass an empty lambda.
 */
val emptyActions: @Composable RowScope.() -> Unit = {}
/**
 * Back icon with a content description; TSAppBar does not use it and draws its own ArrowBack icon.
 */
val backNavigationIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ArrowBackIosNew,
        contentDescription = "Back",
    )
}

@Composable
fun TSAppBar(
    title: String,
    showBack: Boolean = true,
    actions: @Composable RowScope.() -> Unit = emptyActions
) {
    // This is null when no dispatcher owner is provided, and the back button then does nothing on
    // tap.
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier.height(56.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(title, style = MaterialTheme.typography.headlineSmall)

            // Back button and actions are laid over the centered title
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                if (showBack) {
                    IconButton(onClick = { dispatcher?.onBackPressed() }) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = null)
                    }
                }
                // The weighted spacer takes all free width, which keeps the back button at the
                // start and pushes the actions to the end edge.
                Spacer(Modifier.weight(1f))
                actions()
            }
        }
    }
}

/**
 * Holds one app bar action, keeping it clear of the bar's end edge.
 */
@Composable
fun TSAppBarAction(content: @Composable () -> Unit) {
    Box(modifier = Modifier.padding(end = 8.dp), contentAlignment = Alignment.Center) {
        content()
    }
}

/**
 * Text button with an icon and a label spaced 4dp after it; the icon has no content description
 * because the label names the action.
 */
@Composable
fun IconTextActionButton(text: String, imageVector: ImageVector, onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        Icon(imageVector, contentDescription = null)
        Text(text, modifier = Modifier.padding(start = 4.dp))
    }
}
