/*
 * Renders a single-choice list of named options, with a check icon on the option whose name
 * matches the checked state, and passes any tapped option to the callback. The selection does not
 * change here, so the caller must update the State for the mark to move.
 */
package com.ralbetra.browser.ui.composable.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralbetra.browser.persist.NameValue
import kotlin.ranges.coerceAtLeast

@Composable
fun SettingOption(
    options: List<NameValue>,
    checked: State<NameValue>,
    block: (NameValue) -> Unit,
) {
    // Height is 56 dp per row, with a floor of 168 dp: two options give 112 dp, which is raised to
    // 168 dp, and five give 280 dp.
    LazyColumn(
        modifier = Modifier
            .height((options.size * 56).dp.coerceAtLeast(168.dp))
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
    ) {
        items(options) {
            Row(
                modifier = Modifier
                    .height(56.dp)
                    .clickable { block.invoke(it) },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Spacer(Modifier.width(16.dp))
                Text(
                    text = it.name,
                    modifier = Modifier.weight(1f)
                )
                // Options are matched by name only, so options with equal names are all checked;
                // reading checked.value recomposes this row when the caller updates it.
                if (checked.value.name == it.name) {
                    Icon(Icons.Default.Check, "Check")
                }
                Spacer(Modifier.width(16.dp))
            }
        }
    }
}
