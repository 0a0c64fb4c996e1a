/*
 * A no-argument callback that calls updateLafStyles on the given view.
 */
package com.intellij.javascript.debugger.console

internal class WebConsoleHistoryViewClosure3x1(private val view: WebConsoleHistoryView) : Function0<Unit> {
  override fun invoke() {
    view.updateLafStyles()
  }
}
