/*
 * Holds reusable composable lambdas for the search list: a divider and three gray icons for share,
 * edit and copy. Top-level values give callers one shared lambda instance each.
 */
package com.ralbetra.browser.ui.composable.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CopyAll
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The LazyItemScope receiver matches the content type of a lazy list item, so this can be passed
 * directly as an item's content.
 */
internal val searchListDivider: @Composable LazyItemScope.() -> Unit = {
    Divider()
}

/**
 * The second argument is the accessibility content description.
 */
internal val shareIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Share, "Share", tint = Color.Gray)
}

internal val editIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Edit, "Edit", tint = Color.Gray)
}

internal val copyIcon: @Composable () -> Unit = {
    Icon(Icons.Default.CopyAll, "Copy", tint = Color.Gray)
}
