/*
 * Draws a bordered drawer card with two stat groups side by side: days of privacy protection and
 * the number of blocked ads. Both numbers come from LocalStorage during composition. protectDays
 * is read as a plain property, while the block count is read through blockTimesState.value. Each
 * group is an icon beside a label, with a number-and-unit line under the label, and both groups
 * share one layout so they line up across the card.
 */
package com.ralbetra.browser.ui.composable.main.drawer

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbetra.browser.R
import com.ralbetra.browser.persist.LocalStorage

/**
 * Takes no parameters, since all data comes from LocalStorage and string resources, so callers
 * only need to place it in the drawer.
 */
@Composable
fun PrivacyContent() {
    Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        // The border colour is black with alpha 0x66, about 40% opacity, and the padding after the
        // border puts the 16dp gap inside the outline. SpaceAround gives each of the two groups
        // equal free space on both sides, and Top keeps the groups' tops level when their heights
        // differ.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, Color(0x66000000), RoundedCornerShape(8.dp))
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Padding comes after size, so the box stays 40dp wide and the glyph gets 32dp of
                // that width, leaving an 8dp gap before the text column.
                Icon(
                    Icons.Default.Security,
                    contentDescription = "days",
                    modifier = Modifier
                        .size(40.dp)
                        .padding(end = 8.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(stringResource(R.string.privacy_protect), fontSize = 13.sp)
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Bottom
                    ) {
                        // alignByBaseline on both the number and the unit puts the 20sp value and
                        // the 12sp unit on one text baseline. In a Row this overrides the Row's
                        // verticalAlignment for these children.
                        Text(
                            LocalStorage.protectDays.toString(),
                            modifier = Modifier.alignByBaseline(),
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Text(
                            stringResource(R.string.days),
                            modifier = Modifier.padding(start = 4.dp).alignByBaseline(),
                            fontSize = 12.sp
                        )
                    }
                }
            }
            // Mirrors the protection group, but uses the block icon tinted red.
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Default.Block,
                    contentDescription = "adblock",
                    modifier = Modifier
                        .size(40.dp)
                        .padding(end = 8.dp),
                    tint = Color.Red
                )
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(stringResource(R.string.ads_blocked), fontSize = 13.sp)
                    // Because both children below use alignByBaseline, this Top alignment does not
                    // change where they sit, just as Bottom does not in the first group.
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // toString on the current value gives the large number, so a count of 42
                        // shows as "42" followed by the smaller times label.
                        Text(
                            LocalStorage.blockTimesState.value.toString(),
                            modifier = Modifier.alignByBaseline(),
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Text(
                            stringResource(R.string.times),
                            modifier = Modifier.padding(start = 4.dp).alignByBaseline(),
                            fontSize = 12.sp
                        )
                    }
                }
            }
        }
    }
}
