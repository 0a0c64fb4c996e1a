/*
 * Replaces the editor pane's entire text with each value it receives.
 */
package com.intellij.docker.registry

import javax.swing.JEditorPane

internal class SetTextOnChange(private val editorPane: JEditorPane) : (String) -> Unit {
  override fun invoke(text: String) {
    editorPane.text = text
  }
}
