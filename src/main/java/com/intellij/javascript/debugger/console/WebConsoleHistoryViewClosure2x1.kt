/*
 * Points the view's color scheme at the given scheme and matches the HTML panel background to it,
 * then refreshes the view's styles.
 */
package com.intellij.javascript.debugger.console

import com.intellij.openapi.editor.colors.EditorColorsScheme

internal class WebConsoleHistoryViewClosure2x1(private val scheme: EditorColorsScheme?, private val view: WebConsoleHistoryView) : Function0<Unit> {
  override fun invoke() {
    // With a null scheme, only the style refresh at the end runs.
    if (scheme != null) {
      view.colorScheme.setDelegate(scheme)
      view.htmlPanel.setBackground(view.colorScheme.defaultBackground)
    }
    view.updateStyles(true)
  }
}
