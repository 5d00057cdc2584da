/*
 * Sets up process-wide singletons as the application starts. It records itself for the companion
 * accessors first, then prepares bookmarks, the open receiver and the database, and restores tabs
 * last because that reads the database.
 */
package com.ralbetra.browser

import android.app.Application
import android.os.Build
import com.ralbetra.browser.download.OpenReceiver
import com.ralbetra.browser.persist.AppDatabase
import com.ralbetra.browser.persist.Bookmark
import com.ralbetra.browser.tab.TabManager

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else, because the companion getters read this lateinit field
        // and throw until it is set.
        app = this
        Bookmark.init()
        OpenReceiver.register(this)
        // Opening the database seeds Favorites.default on the first start (AppDatabase's callback)
        AppDatabase.getInstance().openHelper.writableDatabase
        TabManager.restore(this)
    }

    companion object {
        private lateinit var app: App

        val instance: App
            @JvmName("instanceOf") get() = app

        @JvmStatic
        fun getInstance(): App = app

        /** Names per-process files, e.g. the bookmark file. */
        val processName: String by lazy {
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else null) ?: app.packageName
        }
    }
}
