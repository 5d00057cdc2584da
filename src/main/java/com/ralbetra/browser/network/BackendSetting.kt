package com.ralbetra.browser.network

import android.content.Context
import android.preference.PreferenceManager

/**
 * The one app setting that points the built-in backend URLs (https://api.backend.example/ and
 * https://api.browser-service.example/) at another server, such as the stand-in in stubs/:
 * "backend_url" in the default SharedPreferences, e.g. "http://127.0.0.1:8080/". Without it the
 * built-in URLs stay.
 */
@Suppress("DEPRECATION")
object BackendSetting {
    const val KEY = "backend_url"

    /** [builtIn] with its scheme and host replaced by the setting's base URL. */
    @JvmStatic
    fun url(context: Context, builtIn: String): String {
        val base = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null)
        if (base.isNullOrBlank()) return builtIn
        return base.trimEnd('/') + "/" + builtIn.substringAfter("://").substringAfter('/', "")
    }
}
