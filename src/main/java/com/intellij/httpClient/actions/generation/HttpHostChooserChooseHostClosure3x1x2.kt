/*
 * When invoked, removes the host-template highlighters that the given chooser added to the given
 * editor.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.openapi.editor.Editor

internal class HttpHostChooserChooseHostClosure3x1x2(private val chooser: HttpHostChooser, private val editor: Editor) : () -> Unit {
  override fun invoke() {
    chooser.removeHighlighters(editor)
  }
}
