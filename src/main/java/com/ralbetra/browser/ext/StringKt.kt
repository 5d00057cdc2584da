/*
 * Classifies typed text as either a URL or a search query and builds the address to load. isUrl
 * decides which, and toUrl either completes the URL or fills the search-engine template.
 */
package com.ralbetra.browser.ext

import android.net.Uri
import android.webkit.URLUtil
import com.ralbetra.browser.persist.Settings
import com.ralbetra.browser.util.AUTOLINK_WEB_URL
import java.util.regex.Pattern

fun String.isValidEmailAddress(): Boolean {
    val regex = ("[a-zA-Z0-9+._%\\-]{1,256}" +
            "@" +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
            "(" +
            "\\." +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{1,25}" +
            ")+")

    return Pattern.compile(regex).matcher(this).matches()
}

fun String.toUrl(): String =
    when (isUrl()) {
        true -> URLUtil.guessUrl(this.trim())
        false -> this.toSearchUrl()
    }

/**
 * Any inner space rejects the text; otherwise the whole trimmed text must be a valid URL or fully
 * match AUTOLINK_WEB_URL.
 */
fun String.isUrl(): Boolean {
    val trimmed = this.trim()

    if (' ' in trimmed) return false

    if (URLUtil.isValidUrl(trimmed)) return true

    if (AUTOLINK_WEB_URL.matcher(trimmed).matches()) return true

    return false
}

/**
 * The search engine value is a format string, and the encoded query fills its placeholder.
 */
fun String.toSearchUrl(): String =
    Settings.searchEngine.value.format(Uri.encode(this))

/**
 * Text without a scheme is parsed with https prefixed, so a bare host still yields a host.
 */
fun String.getHost(): String? {
    return if (URLUtil.isValidUrl(this)) Uri.parse(this).host
    else Uri.parse("https://$this").host
}
