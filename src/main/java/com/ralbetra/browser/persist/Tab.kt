/*
 * Deletes or updates a TabInfo row through the Room DAO on ioScope, returning before the write
 * completes.
 */
package com.ralbetra.browser.persist

import com.ralbetra.browser.ext.ioScope
import kotlinx.coroutines.launch

fun TabInfo.delete() {
    ioScope.launch {
        AppDatabase.getInstance().tabDao().delete(this@delete)
    }
}

fun TabInfo.update() {
    ioScope.launch {
        AppDatabase.getInstance().tabDao().update(this@update)
    }
}
