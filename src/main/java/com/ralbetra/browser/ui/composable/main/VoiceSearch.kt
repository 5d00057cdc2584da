/*
 * Shows the voice-search row. A tap starts the system speech recognizer through an activity-result
 * launcher. The launcher's callback passes the first recognized phrase to the view model's onGo
 * and returns the UI to the main state. If no app handles the recognition intent, a short toast is
 * shown instead.
 */
package com.ralbetra.browser.ui.composable.main

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.speech.RecognizerIntent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralbetra.browser.R
import com.ralbetra.browser.ui.LocalViewModel
import com.ralbetra.browser.ui.home.UIState

/**
 * First row of SearchList: asks the system speech recognizer and hands the first result to onGo.
 */
@Composable
fun VoiceSearch() {
    val viewModel = LocalViewModel.current
    val context = LocalContext.current
    // The launcher is registered during composition and only launched later from the click
    // handler.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val text = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        // A cancelled recognition or a blank phrase leaves the search list open and changes
        // nothing.
        if (result.resultCode == Activity.RESULT_OK && !text.isNullOrBlank()) {
            viewModel.onGo(text, context)
            // Set after onGo, so the search list closes once the query has been handed over.
            viewModel.uiState.value = UIState.Main
        }
    }
    Row(Modifier
        .height(56.dp)
        .fillMaxWidth()
        .clickable {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            // launch throws ActivityNotFoundException when no app can handle the intent; catching
            // it turns that into a toast instead of a crash.
            try {
                launcher.launch(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, R.string.tabs_voice_unavailable, Toast.LENGTH_SHORT).show()
            }
        }, verticalAlignment = Alignment.CenterVertically) {
        Spacer(modifier = Modifier.width(16.dp))
        Icon(Icons.Default.Mic, contentDescription = null, modifier = Modifier.size(32.dp), tint = Color.LightGray)
        Text(stringResource(R.string.tabs_voice_search), modifier = Modifier.padding(start = 8.dp))
    }
}
