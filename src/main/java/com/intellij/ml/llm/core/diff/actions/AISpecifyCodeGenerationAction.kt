/*
 * Action that has the code generation interaction found in the event's data context run its
 * specify step. It is shown only while such an interaction exists and is not generating.
 */
package com.intellij.ml.llm.core.diff.actions

import com.intellij.ml.llm.core.chat.interactions.inplace.AIInteractionDataKeys
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent

internal class AISpecifyCodeGenerationAction : AIButtonActionBase() {

  override fun actionPerformed(e: AnActionEvent) {
    val aiInplaceCodeGenerationInteraction = e.getData(AIInteractionDataKeys.AI_CODE_GENERATION_INTERACTION_KEY) ?: return
    aiInplaceCodeGenerationInteraction.doSpecify(e.dataContext)
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    val aiInplaceCodeGenerationInteraction = e.getData(AIInteractionDataKeys.AI_CODE_GENERATION_INTERACTION_KEY)
    // It is hidden, not just disabled, when the interaction is missing or busy. Because the stop
    // action shows only while generation runs, at most one of the two is visible.
    presentation.isEnabledAndVisible = aiInplaceCodeGenerationInteraction != null && !aiInplaceCodeGenerationInteraction.isCodeGenerationInProgress
  }

  /**
   * Update is called on a background thread, where it only reads the data context and a flag.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
