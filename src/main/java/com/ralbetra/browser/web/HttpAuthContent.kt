/*
 * Lets the user answer one HTTP auth request from inside the AlertBottomSheet. Two fields collect
 * a user name and a password. Both buttons route their handler action through answer, which lets
 * only the first answer reach the handler and then closes the sheet. The answered flag is shared
 * with a DisposableEffect, so cancelling on leaving happens only if no button was used.
 */
package com.ralbetra.browser.web

import android.webkit.HttpAuthHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.ralbetra.browser.R
import com.ralbetra.browser.ui.composable.widget.AlertBottomSheet
import kotlinx.coroutines.launch

/**
 * Asks for user and password of an HTTP auth request in the AlertBottomSheet; leaving the sheet
 * without an answer cancels the request.
 */
@Composable
internal fun HttpAuthContent(handler: HttpAuthHandler, host: String) {
    val scope = rememberCoroutineScope()
    val user = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // A plain array, not Compose state, because setting the flag needs no recomposition. It is
    // remembered so it survives recompositions and onDispose sees the value the buttons wrote.
    val answered = remember { booleanArrayOf(false) }
    // answered is set before the action runs. If the user taps Login and then Cancel before the
    // sheet has closed, only the proceed action reaches the handler.
    val answer: (() -> Unit) -> Unit = { action ->
        if (!answered[0]) {
            answered[0] = true
            action()
            scope.launch { AlertBottomSheet.close() }
        }
    }
    // Keyed on handler: when a new handler arrives, the old effect is disposed, which cancels the
    // old request if it was never answered.
    DisposableEffect(handler) {
        // After a button press, answered is already true, so the close that follows does not also
        // cancel the request.
        onDispose { if (!answered[0]) HttpAuthCancelAction(handler)() }
    }
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(stringResource(R.string.tabs_sign_in, host), style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(
            value = user.value,
            onValueChange = { user.value = it },
            label = { Text(stringResource(R.string.tabs_user_name)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // PasswordVisualTransformation only masks what is displayed. password.value keeps the
        // plain text that goes to HttpAuthProceedAction.
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            label = { Text(stringResource(R.string.password)) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        Row(Modifier.padding(top = 8.dp)) {
            TextButton(onClick = { answer(HttpAuthCancelAction(handler)) }) {
                Text(stringResource(R.string.cancel))
            }
            TextButton(onClick = { answer(HttpAuthProceedAction(handler, user, password)) }) {
                Text(stringResource(R.string.login))
            }
        }
    }
}
