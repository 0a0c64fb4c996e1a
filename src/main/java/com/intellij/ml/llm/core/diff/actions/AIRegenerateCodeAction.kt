/*
 * A toolbar action that starts the generation again for the interaction found in the data context.
 * It is shown only while such an interaction exists, and its update check runs on a background
 * thread.
 */
package com.intellij.ml.llm.core.diff.actions

import com.intellij.ml.llm.core.chat.interactions.inplace.AIInteractionDataKeys
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class AIRegenerateCodeAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    // The safe call does nothing if the interaction has gone from the context by the time the
    // action runs.
    e.getData(AIInteractionDataKeys.AI_CODE_GENERATION_INTERACTION_KEY)?.doRegenerate(e.dataContext)
  }

  override fun update(e: AnActionEvent) {
    e.presentation.setEnabledAndVisible(e.getData(AIInteractionDataKeys.AI_CODE_GENERATION_INTERACTION_KEY) != null)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
