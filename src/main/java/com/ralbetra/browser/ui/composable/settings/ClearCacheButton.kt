/*
 * Supplies a RowScope lambda that shows a localized string resource, so it can fill any row-scoped
 * content slot such as a button's.
 */
package com.ralbetra.browser.ui.composable.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ralbetra.browser.R

internal object ClearCacheButton {
    // Label of the clear browsing data button.
    internal val label: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.clear_browse_data))
    }
}
