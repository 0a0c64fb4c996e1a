/*
 * Records the budget for a message whose receiving was cancelled by passing that message's text to
 * the same call used for received chat messages.
 */
package com.intellij.ml.llm.core.statistics.fus

import com.intellij.ml.llm.core.chat.messages.ChatMessage
import com.intellij.openapi.project.Project

internal suspend fun logMessageReceivingCancelledBudget(
  project: Project,
  receivedMessage: ChatMessage,
) {
  val text = receivedMessage.text
  AIFeatureBudgetStatistics.logFeatureBudgetReceived(project, AIFeatureBudgetStatistics.AIAssistantChat, text)
}
