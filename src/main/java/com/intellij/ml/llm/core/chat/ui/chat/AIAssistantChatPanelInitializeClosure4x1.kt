/*
 * Collects quota states; on each emission it asks QuotaManager whether enough quota remains, shows
 * either the input or the activate panel accordingly, then refreshes the trial-over cell.
 */
package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.ml.llm.core.quota.QuotaManager
import com.intellij.ml.llm.core.quota.QuotaState
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class AIAssistantChatPanelInitializeClosure4x1(private val panel: AIAssistantChatPanel) : FlowCollector<QuotaState> {

  /**
   * ModalityState.any() lets this EDT update run even while a modal dialog is showing.
   */
  override suspend fun emit(state: QuotaState) = withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
    // When the trial is over, the input is hidden and the activatePanel is shown
    val promptsAvailable = QuotaManager.getInstance().hasEnoughQuota()
    panel.input.isVisible = promptsAvailable
    panel.activatePanel.isVisible = !promptsAvailable
    panel.updateTrialOverCell()
  }

}
