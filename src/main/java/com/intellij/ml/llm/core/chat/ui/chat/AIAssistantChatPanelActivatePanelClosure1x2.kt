/*
 * Adds a styled activate button to a UI DSL row that opens a subscription panel in this project's
 * AI Assistant tool window.
 */
package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.AIAssistantToolWindowFactory
import com.intellij.ml.llm.core.chat.ui.AIAssistantOutOfPromptsPanel
import com.intellij.ml.llm.core.chat.ui.AIAssistantTrialIsOverPanel
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.ui.dsl.builder.Row

internal class AIAssistantChatPanelActivatePanelClosure1x2(private val outer: AIAssistantChatPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    AIAssistantUIUtil.defaultStyle(row.button(LLMBundle.message("panel.chat.activate")) {
      // Opens the panel that matches the current subscription state
      val authState = GrazieJbaAuthService.getInstance().authState.value
      // The auth state is read when the button is clicked, not when the row is built. States other
      // than GRAZIE_LITE and GRAZIE_PRO do nothing. If getContent returns null, the ?. call skips
      // navigation without error.
      when (authState) {
        GrazieJbaAuthService.AuthState.GRAZIE_LITE -> {
          AIAssistantToolWindowFactory.getContent(outer.project)?.goToPanel(AIAssistantTrialIsOverPanel(outer.project))
        }
        GrazieJbaAuthService.AuthState.GRAZIE_PRO -> {
          AIAssistantToolWindowFactory.getContent(outer.project)?.goToPanel(AIAssistantOutOfPromptsPanel(outer.project))
        }
        else -> {}
      }
    })
  }
}
