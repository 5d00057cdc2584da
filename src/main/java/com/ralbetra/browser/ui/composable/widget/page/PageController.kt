package com.ralbetra.browser.ui.composable.widget.page

import androidx.compose.runtime.mutableStateOf

/**
 * The page stack. Each Page(route) shows while its route is current; navigate pushes a route
 * with its arguments, navigateUp pops one. The main page stays at the bottom.
 */
object PageController {
    const val MAIN = "main"

    private val stack = mutableListOf(MAIN)
    private val args = mutableMapOf<String, Array<Any>>()

    val currentRoute = mutableStateOf(MAIN)

    // Read by Page: a pushed page slides in from the right, a popped one slides out to the right
    var addAnimPending = false
    var removeAnimPending = false

    fun navigate(route: String, vararg args: Any) {
        // Kept after the page is popped, so its exit animation can still draw it
        this.args[route] = arrayOf(*args)
        if (route == currentRoute.value) return
        stack.add(route)
        addAnimPending = true
        removeAnimPending = false
        currentRoute.value = route
    }

    /** Returns false when already at the main page. */
    fun navigateUp(): Boolean {
        if (stack.size <= 1) return false
        stack.removeAt(stack.lastIndex)
        addAnimPending = false
        removeAnimPending = true
        currentRoute.value = stack.last()
        return true
    }

    fun args(route: String): Array<Any>? = args[route]
}
