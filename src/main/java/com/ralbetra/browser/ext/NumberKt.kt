/*
 * Extension helpers turn raw numbers into display values: byte counts into scaled size strings, dp
 * into pixels using system density, and epoch milliseconds into calendars or dates. isSameDay
 * builds on toCalendar, so both use the device's default time zone.
 */
package com.ralbetra.browser.ext

import android.content.res.Resources
import java.text.DateFormat
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date

/**
 * Picks the largest unit whose value is at least 1 and formats it with two decimals, for example
 * 1536 gives 1.50 KB and 500 gives 500.00 B.
 */
fun Long.formatByte(): String {
    val kb = this.toDouble() / 1024
    val mb = kb / 1024
    val gb = mb / 1024
    val tb = gb / 1024
    val decimalFormat = DecimalFormat("0.00")
    return when {
        tb >= 1 -> "${decimalFormat.format(tb)} TB"
        gb >= 1 -> "${decimalFormat.format(gb)} GB"
        mb >= 1 -> "${decimalFormat.format(mb)} MB"
        kb >= 1 -> "${decimalFormat.format(kb)} KB"
        else -> "${decimalFormat.format(this.toDouble())} B"
    }
}

fun Int.getDpx(): Float {
    return Resources.getSystem().displayMetrics.density * this
}

fun Long.toCalendar(): Calendar {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    return calendar
}

fun Long.toDateString(): String {
    return DateFormat.getDateInstance().format(Date(this))
}

fun Long.isSameDay(other: Long): Boolean {
    val myCalendar = this.toCalendar()
    val otherCalendar = other.toCalendar()
    return myCalendar[Calendar.DAY_OF_YEAR] == otherCalendar[Calendar.DAY_OF_YEAR] &&
            myCalendar[Calendar.YEAR] == otherCalendar[Calendar.YEAR]
}

/**
 * Clamps to the range from min to max; max is checked first, so if min exceeds max the result is
 * max.
 */
fun Float.between(min: Float, max: Float): Float {
    return when {
        this > max -> max
        this < min -> min
        else -> this
    }
}
