/*
 * Shows the download manager screen. A remembered state list of tasks is filled by observeTasks,
 * drawn by taskItems in a lazy column, and emptied by the app-bar clear action. Entering the
 * screen turns off the downloading badge once. The clear action and the column share the same
 * state list, so emptying it recomposes both the empty hint and the items.
 */
package com.ralbetra.browser.ui.composable.download

import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralbetra.browser.R
import com.ralbetra.browser.download.DownloadHandler
import com.ralbetra.browser.ui.composable.widget.IconTextActionButton
import com.ralbetra.browser.ui.composable.widget.TSAppBar
import com.ralbetra.browser.ui.composable.widget.TSAppBarAction
import kotlinx.coroutines.launch
import zlc.season.rxdownload4.manager.Downloading
import zlc.season.rxdownload4.recorder.TaskEntity

@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun DownloadPage() {
    // 任务列表
    val list = remember { mutableStateListOf<TaskEntity>() }
    // 协程
    val coroutineScope = rememberCoroutineScope()
    // 上下文
    val context = LocalContext.current

    // Keyed on Unit, so this runs once each time the page enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // 关闭下载提示
        DownloadHandler.showDownloadingBadge.value = false
    }

    // The list is remembered, so this key never changes and observation starts only once. It runs
    // in the remembered scope, which is cancelled when the page leaves composition.
    LaunchedEffect(list) {
        coroutineScope.launch {
            list.observeTasks()
        }
    }

    Scaffold { padding ->
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TSAppBar(title = stringResource(id = R.string.downloads)) {
                TSAppBarAction {
                    IconTextActionButton(
                        text = stringResource(id = R.string.clear),
                        imageVector = Icons.Default.DeleteSweep
                    ) {
                        // Clearing is refused while any task is still downloading, and nothing is
                        // deleted in that case. Only a Downloading status blocks it; pending,
                        // paused, failed and completed tasks do not.
                        if (list.any { it.status is Downloading }) {
                            Toast.makeText(
                                context,
                                context.getString(R.string.downloads_clear_busy),
                                Toast.LENGTH_SHORT
                            ).show()
                            return@IconTextActionButton
                        }

                        // Each task and its file are deleted in list order before the state list
                        // is cleared. If a deletion throws, the clear is skipped and the list
                        // keeps all its entries.
                        coroutineScope.launch {
                            list.forEach { task ->
                                deleteTaskAndFile(task)
                            }

                            list.clear()
                        }
                    }
                }
            }

            // The empty hint is drawn in addition to the lazy column, which is still composed
            // below it with no items.
            if (list.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Box(
                        modifier = Modifier.border(
                            1.dp,
                            Color.LightGray,
                            shape = RoundedCornerShape(8.dp)
                        ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = stringResource(id = R.string.downloads_empty),
                            modifier = Modifier.padding(16.dp)
                        )
                    }
                }
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = rememberLazyListState()
            ) {
                // Item rendering is handed to taskItems, which reads the same state list, so any
                // change to that list recomposes these rows.
                taskItems(list)
            }
        }
    }
}
