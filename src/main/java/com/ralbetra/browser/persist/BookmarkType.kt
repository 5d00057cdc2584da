/*
 * Tells a bookmark that holds a link from a folder that holds children.
 */
package com.ralbetra.browser.persist

enum class BookmarkType {
	Url,
	Folder
}
