package com.ralbetra.browser.tab

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot
import com.ralbetra.browser.ext.asMutable
import com.ralbetra.browser.ext.ioScope
import com.ralbetra.browser.ext.removeFromParent
import com.ralbetra.browser.persist.AppDatabase
import com.ralbetra.browser.persist.TabInfo
import com.ralbetra.browser.persist.delete
import com.ralbetra.browser.persist.update
import kotlinx.coroutines.launch

object TabManager {
    val tabs = mutableStateListOf<Tab>()
    val currentTab: State<Tab?> = mutableStateOf(null)
    private var lastId = 0L

    /** Ids grow with creation time, so restored tabs keep their order. */
    private fun nextId(): Long = maxOf(System.currentTimeMillis(), lastId + 1).also { lastId = it }

    /** A new home tab at the end of the list, stored at once; it is not made active. */
    fun newTab(context: Context): Tab {
        val tab = Tab(context, TabInfo(id = nextId()))
        tabs.add(tab)
        ioScope.launch {
            AppDatabase.getInstance().tabDao().insert(tab.info)
        }
        return tab
    }

    /** Forgets the tab; the caller chooses the next active tab (see TabList). */
    fun remove(tab: Tab) {
        tabs.remove(tab)
        tab.info.delete()
        tab.view?.apply {
            removeFromParent()
            destroy()
        }
        tab.view = null
    }

    /** Brings back the stored tabs at start; with none stored, one home tab. */
    fun restore(context: Context) {
        tabs.clear()
        for (info in AppDatabase.getInstance().tabDao().getAll()) {
            lastId = maxOf(lastId, info.id)
            val tab = Tab(context, info)
            if (info.url.isNotBlank()) tab.loadUrl(info.url)
            tabs.add(tab)
        }
        val active = tabs.lastOrNull { it.info.isActive } ?: tabs.lastOrNull()
            ?: newTab(context)
        active.active()
        // Runs before any composition: publish the restored tabs to state observers right away.
        Snapshot.sendApplyNotifications()
    }
}

fun Tab.active() {
    for (tab in TabManager.tabs) {
        if (tab !== this && tab.info.isActive) {
            tab.info.isActive = false
            tab.info.update()
        }
    }
    if (!info.isActive) {
        info.isActive = true
        info.update()
    }
    TabManager.currentTab.asMutable().value = this
}
