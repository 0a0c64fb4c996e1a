/*
 * Builds the empty-chat placeholder: a centered, padded sub-panel. It shows a message that embeds
 * both shortcuts, plus example queries that send the chosen query through the controller.
 */
package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.ml.llm.LLMBundle
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.gridLayout.UnscaledGaps

internal class AIAssistantChatPanelEmptyStatePanelClosure1x1(private val outer: AIAssistantChatPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.panel {
      row {
        outer.applyInputFocusAndForeground(text(LLMBundle.message("label.chat.empty.text",
                                                                  outer.codeAutocompletionShortcut,
                                                                  outer.codeGenerationShortcut)))
      }
      row {
        // When exampleQueriesCell returns null, the let block is skipped and no styling is
        // applied.
        exampleQueriesCell { query -> outer.controller.sendRequest(query) }?.let { outer.applyInputFocusAndForeground(it) }
      }
    }.align(Align.CENTER)
      .customize(UnscaledGaps(20))
  }
}
