/*
 * Action that stops the code generation running in the interaction taken from the data context. It
 * is visible only while generation is in progress.
 */
package com.intellij.ml.llm.core.diff.actions

import com.intellij.ml.llm.core.chat.interactions.inplace.AIInteractionDataKeys
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class AIStopCodeGenerationAction : DumbAwareAction() {

  override fun actionPerformed(e: AnActionEvent) {
    val aiInplaceCodeGenerationInteraction = e.getData(AIInteractionDataKeys.AI_CODE_GENERATION_INTERACTION_KEY) ?: return
    // Nothing happens when the event carries no interaction.
    aiInplaceCodeGenerationInteraction.doStopCodeGeneration(e.dataContext)
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    // With no interaction, update returns early and leaves the presentation's enabled and visible
    // state as it already was.
    val aiInplaceCodeGenerationInteraction = e.getData(AIInteractionDataKeys.AI_CODE_GENERATION_INTERACTION_KEY) ?: return
    e.presentation.isEnabledAndVisible = aiInplaceCodeGenerationInteraction.isCodeGenerationInProgress
  }

}
