package com.ralbetra.browser.persist

import android.graphics.Bitmap
import com.ralbetra.browser.ext.getHost
import java.util.concurrent.ConcurrentHashMap

/**
 * Site icons received by the WebView, in memory, by host: every page of a site shares its icon.
 */
object IconMap {
  private val icons = ConcurrentHashMap<String, Bitmap>()

  private fun key(url: String) = url.getHost() ?: url

  operator fun get(url: String): Bitmap? = icons[key(url)]

  operator fun set(url: String, icon: Bitmap) {
    icons[key(url)] = icon
  }
}
