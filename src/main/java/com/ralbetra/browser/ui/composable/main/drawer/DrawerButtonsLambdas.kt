package com.ralbetra.browser.ui.composable.main.drawer

import androidx.compose.runtime.Composable

// Shared icon contents for the drawer's back, forward and share buttons
internal object DrawerButtonsLambdas {
  /**
   * These are vars, so any code in the module can swap an icon at runtime.
   */
  internal var backIcon: @Composable () -> Unit = { BackIcon() }
  internal var forwardIcon: @Composable () -> Unit = { ForwardIcon() }
  internal var shareIcon: @Composable () -> Unit = { ShareIcon() }
}
