/*
 * Names the three screen modes the home UI can be in.
 */
package com.ralbetra.browser.ui.home

enum class UIState {
    Main,
    Search,
    TabList
}
