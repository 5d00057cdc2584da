/*
 * Turns a bookmark key function and a list into a function from index to that bookmark's key.
 */
package com.ralbetra.browser.ui.composable.bookmark

import com.ralbetra.browser.persist.Bookmark

class ItemKeyLambda(private val key: (Bookmark) -> Any, private val items: List<Bookmark>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
