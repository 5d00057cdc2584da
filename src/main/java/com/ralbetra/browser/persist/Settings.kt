package com.ralbetra.browser.persist

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.ralbetra.browser.App

data class NameValue(val name: String, val value: String)

object SettingOptions {
  // value is the search URL template; "%s" takes the query
  val searchEngine = listOf(
    NameValue("Google", "https://www.google.com/search?q=%s"),
    NameValue("Bing", "https://www.bing.com/search?q=%s"),
    NameValue("DuckDuckGo", "https://duckduckgo.com/?q=%s"),
  )
}

/**
 * Settings kept in the "settings" SharedPreferences, so they survive a restart.
 */
object Settings {
  private val prefs: SharedPreferences
    get() = App.instance.getSharedPreferences("settings", Context.MODE_PRIVATE)

  /** Stored by name; an unknown or missing name falls back to the first engine. */
  var searchEngine: NameValue
    get() = prefs.getString("searchEngine", null)
      .let { name -> SettingOptions.searchEngine.find { it.name == name } }
      ?: SettingOptions.searchEngine[0]
    set(value) = prefs.edit().putString("searchEngine", value.name).apply()

  var adblock: Boolean
    get() = prefs.getBoolean("adblock", true)
    set(value) = prefs.edit().putBoolean("adblock", value).apply()

  var acceptThirdPartyCookies: Boolean
    get() = prefs.getBoolean("acceptThirdPartyCookies", false)
    set(value) = prefs.edit().putBoolean("acceptThirdPartyCookies", value).apply()

  val darkModeState: MutableState<Boolean> = PrefState("darkMode", false) { prefs }
  val incognitoState: MutableState<Boolean> = PrefState("incognito", false) { prefs }
}

/**
 * A state whose every write is also stored under key, and whose first value is the stored one.
 */
internal class PrefState<T>(
  private val key: String,
  default: T,
  private val prefs: () -> SharedPreferences,
) : MutableState<T> {
  @Suppress("UNCHECKED_CAST")
  private val state = mutableStateOf((prefs().all[key] as T?) ?: default)

  override var value: T
    get() = state.value
    set(value) {
      state.value = value
      prefs().edit().apply {
        when (value) {
          is Boolean -> putBoolean(key, value)
          is Int -> putInt(key, value)
        }
      }.apply()
    }

  override fun component1(): T = value
  override fun component2(): (T) -> Unit = { value = it }
}
