package com.ralbetra.browser.util

import android.util.Patterns
import java.util.regex.Pattern

/**
 * Web addresses with or without a scheme, e.g. "example.com/a?b=1".
 */
val AUTOLINK_WEB_URL: Pattern = Patterns.WEB_URL
