/*
 * Records the budget for received message text under the AI Assistant chat feature.
 */
package com.intellij.ml.llm.core.statistics.fus

import com.intellij.openapi.project.Project

internal suspend fun logMessageReceivedBudget(project: Project, text: String) {
  AIFeatureBudgetStatistics.logFeatureBudgetReceived(project, AIFeatureBudgetStatistics.AIAssistantChat, text)
}
