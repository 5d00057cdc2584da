/*
 * Builds PendingIntents that open activities. Each one uses FLAG_UPDATE_CURRENT, so a matching
 * existing PendingIntent keeps working but takes the new Intent's extras.
 */
package com.ralbetra.browser.ext

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import com.ralbetra.browser.App

/**
 * Relaunches this activity's own class, and requestCode keeps otherwise equal PendingIntents
 * apart.
 */
fun Activity.pendingIntent(requestCode: Int = 0): PendingIntent =
	PendingIntent.getActivity(
		this,
		requestCode,
		Intent(this, javaClass),
		PendingIntent.FLAG_UPDATE_CURRENT
	)

/**
 * Uses the application context, so it works without an Activity at hand.
 */
fun getPendingIntent(activityClass: Class<out Activity>, requestCode: Int = 0): PendingIntent =
	PendingIntent.getActivity(
		App.getInstance(),
		requestCode,
		Intent(App.getInstance(), activityClass),
		PendingIntent.FLAG_UPDATE_CURRENT
	)

fun getPendingIntent(intent: Intent, requestCode: Int = 0): PendingIntent =
	PendingIntent.getActivity(
		App.getInstance(),
		requestCode,
		intent,
		PendingIntent.FLAG_UPDATE_CURRENT
	)
