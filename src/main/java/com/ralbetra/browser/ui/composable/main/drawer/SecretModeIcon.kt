/*
 * Draws the secret-mode drawable always tinted with the theme's primary color; unlike the
 * incognito and dark-mode icons it reads no setting.
 */
package com.ralbetra.browser.ui.composable.main.drawer

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.ralbetra.browser.R

@Composable
fun SecretModeIcon() {
    val contentDescription = "Secret Mode"

    return Icon(
        painter = painterResource(id = R.drawable.ic_secret),
        contentDescription = contentDescription,
        tint = MaterialTheme.colorScheme.primary
    )
}
