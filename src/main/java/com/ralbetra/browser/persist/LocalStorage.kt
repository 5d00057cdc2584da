package com.ralbetra.browser.persist

import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.ralbetra.browser.App
import com.ralbetra.browser.data.GetProfileResponse
import java.util.concurrent.TimeUnit

/**
 * The signed-in user and the privacy counters, in the default SharedPreferences, where the via
 * screens read and write "user_email" too.
 */
@Suppress("DEPRECATION")
object LocalStorage {
  private val prefs: SharedPreferences
    get() = PreferenceManager.getDefaultSharedPreferences(App.instance)

  fun getUserEmail(): String? = prefs.getString("user_email", null)?.ifEmpty { null }

  /** null signs the user out: the email and the profile are removed. */
  fun setUserEmail(email: String?) {
    if (email == null) {
      prefs.edit().remove("user_email").remove("user_profile").apply()
    } else {
      prefs.edit().putString("user_email", email).apply()
    }
  }

  fun setUserProfile(profileResponse: GetProfileResponse) {
    prefs.edit().putString("user_profile", Gson().toJson(profileResponse)).apply()
  }

  /** Ads blocked so far; each write is stored. */
  val blockTimesState: MutableState<Int> = PrefState("block_times", 0) { prefs }

  /** Days since the first start, counting the first day as 1. */
  val protectDays: Long
    get() {
      val first = prefs.getLong("first_start", 0L).takeIf { it > 0 } ?: markFirstStart()
      return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - first) + 1
    }

  internal fun markFirstStart(): Long {
    val now = System.currentTimeMillis()
    prefs.edit().putLong("first_start", now).apply()
    return now
  }
}
