/*
 * Holds bookmarks as an in-memory tree under a root folder, loaded from a per-process JSON file
 * and rewritten whole after each change. init parses the file with Gson into root, then buildTree
 * walks the tree to restore each node's parent link and fill the flat list that findByUrl
 * searches. addChild, remove and update change the tree, stamp dates and then call save, which
 * writes on the IO scope. init has to run before lookups, since the list starts empty.
 */
package com.ralbetra.browser.persist

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.ralbetra.browser.App
import com.ralbetra.browser.R
import com.ralbetra.browser.ext.ioScope
import com.ralbetra.browser.ext.logE
import com.ralbetra.browser.persist.BookmarkType.Folder
import com.ralbetra.browser.persist.BookmarkType.Url
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileReader
import java.util.UUID

private val gson = Gson()

data class Bookmark(
	var guid: String = "",
	var url: String = "", // only type=Url, not empty
	var name: String,
	@SerializedName("date_added")
	var dateAdded: Long = 0,
	@SerializedName("date_modified")
	var dateModified: Long = 0,
	var type: BookmarkType,
	var children: MutableList<Bookmark> = mutableListOf(),
) {

	companion object {
		/**
		 * Naming the file after the process gives each process its own bookmark file.
		 */
		val rootPath = File(App.instance.filesDir, "bookmark_" + App.processName)
		var root = Bookmark(
			guid = UUID(0, 0).toString(),
			name = App.instance.getString(R.string.bookmark_root),
			dateAdded = System.currentTimeMillis(),
			type = Folder
		)
			private set

		private val list = mutableListOf<Bookmark>()

		@Volatile
		private var latestJson = ""

		fun findByUrl(url: String): Bookmark? = list.firstOrNull { it.url == url }

		fun init() {
			// With no file yet, the default empty root and the empty list stay in place.
			if (!rootPath.exists()) return

			try {
				root = FileReader(rootPath).use {
					gson.fromJson(it, Bookmark::class.java)
				}
			} catch (e: Exception) {
				// an unreadable file keeps the default root
			}
			list.clear()
			list.addAll(buildTree())
		}

		/**
		 * Walks breadth-first, queuing only folders that have children; the root itself is not in
		 * the result. For a root holding folder A (containing url x) and url y, the nodes come out
		 * as A, y, x.
		 */
		private fun buildTree(): List<Bookmark> {
			val nodes = mutableListOf<Bookmark>()
			val waitPendingNode = mutableListOf<Bookmark>()
			var cur = root
			while (true) {
				cur.children.forEach {
					it.parent = cur
					nodes.add(it)
					// 文件夹 节点且有字节点
					if (it.type == Folder && it.children.isNotEmpty()) {
						waitPendingNode.add(it)
					}
				}
				if (waitPendingNode.isEmpty()) break
				cur = waitPendingNode.removeFirst()
			}

			return nodes
		}

		private fun save() {
			// The tree is serialized on the calling thread, which is the one that changes it, then
			// written off it, one write at a time, each writing the newest tree, so a write that
			// runs late cannot put back an older one; a failed write is only logged.
			latestJson = gson.toJson(root)
			ioScope.launch {
				try {
					synchronized(rootPath) { rootPath.writeText(latestJson) }
				} catch (t: Throwable) {
					logE("Bookmark save error", e = t)
				}
			}
		}
	}

	// Gson skips transient fields, so this back link is not written out, which would otherwise
	// loop from child to parent; buildTree sets it again on load.
	@Transient
	var parent: Bookmark? = null
		internal set

	fun remove() {
		parent?.apply {
			children.remove(this@Bookmark)
			dateModified = System.currentTimeMillis()
		}
		parent = null
		// Drops this node and every node whose parent chain passes through it, so the descendants
		// of a removed folder leave the lookup list too.
		list.removeAll { node -> generateSequence(node) { it.parent }.any { it === this } }
		save()
	}

	fun addChild(bookmark: Bookmark) {
		if (type == Url) return

		if (bookmark.guid.isBlank()) {
			bookmark.guid = UUID.randomUUID().toString()
		}
		// A zero dateAdded marks a new bookmark; a set one means an existing bookmark is being
		// added again, so it counts as a modification.
		if (bookmark.dateAdded == 0L) {
			bookmark.dateAdded = System.currentTimeMillis()
		} else {
			bookmark.dateModified = System.currentTimeMillis()
		}
		bookmark.parent = this
		children.add(bookmark)
		list.add(bookmark)
		if (dateAdded == 0L) {
			dateAdded = System.currentTimeMillis()
		} else {
			dateModified = System.currentTimeMillis()
		}
		save()
	}

	fun update() {
		dateModified = System.currentTimeMillis()
		save()
	}
}
