/*
 * Popup listener that clears the scope highlighter when the popup closes, so no highlight stays on
 * screen afterward, however the popup was closed.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.codeInsight.unwrap.ScopeHighlighter
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent

/** When the popup closes, drops any scope highlight. */
class AbstractChatIntentionSelectCandidateWithPopupClosure2x3x3 internal constructor(
  private val highlighter: ScopeHighlighter,
) : JBPopupListener {
  override fun onClosed(event: LightweightWindowEvent) {
    highlighter.dropHighlight()
  }
}
