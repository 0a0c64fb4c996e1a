/*
 * Supplies an icon on demand by evaluating a deferred icon.
 */
package com.intellij.javascript.debugger.console

import com.intellij.ui.DeferredIcon

import javax.swing.Icon

internal class WebConsoleHistoryViewGetCachedIconClosure1x1(private val icon: Icon) : (() -> Icon) {
  override operator fun invoke(): Icon {
    // The cast throws ClassCastException if the icon is not a DeferredIcon.
    return (icon as DeferredIcon).evaluate()
  }
}
