/*
 * Fills a UI DSL row with an empty bold text cell and stores it in the panel's trialOverCell.
 */
package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.ui.dsl.builder.Row

internal class AIAssistantChatPanelActivatePanelClosure1x1(private val outer: AIAssistantChatPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    outer.trialOverCell = row.text("").comment("", -1).bold()
  }
}
