package com.ralbetra.browser.persist

/**
 * Built-in favorites, inserted once when the database is created. They name no drawable, so the
 * grid shows the site icon once a page of theirs has been loaded.
 */
object Favorites {
  val default = listOf(
    Favorite("https://www.google.com", "Google", 0, 0xFF4285F4),
    Favorite("https://www.youtube.com", "YouTube", 0, 0xFFFF0000),
    Favorite("https://www.wikipedia.org", "Wikipedia", 0, 0xFF636466),
    Favorite("https://github.com", "GitHub", 0, 0xFF24292F),
    Favorite("https://www.amazon.com", "Amazon", 0, 0xFFFF9900),
  )
}
