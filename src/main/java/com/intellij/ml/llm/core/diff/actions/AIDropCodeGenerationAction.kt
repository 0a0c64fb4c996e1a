/*
 * Toolbar action that cancels the current code-generation interaction through doCancel. update
 * hides it whenever decidedToHaveDropAction returns false. Otherwise it shows the action only
 * while an interaction exists and reports that generation is not in progress.
 */
package com.intellij.ml.llm.core.diff.actions

import com.intellij.ml.llm.core.chat.interactions.inplace.AIInteractionDataKeys
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class AIDropCodeGenerationAction : DumbAwareAction() {
  // The drop action is currently disabled
  private fun decidedToHaveDropAction(): Boolean {
    return false
  }

  override fun actionPerformed(e: AnActionEvent) {
    val interaction = e.getData(AIInteractionDataKeys.AI_CODE_GENERATION_INTERACTION_KEY) ?: return
    interaction.doCancel(e.dataContext)
  }

  override fun update(e: AnActionEvent) {
    if (!decidedToHaveDropAction()) {
      e.presentation.setEnabledAndVisible(false)
      return
    }

    // The explicit comparison with false matters: a missing interaction makes the left side null,
    // and null == false hides the action.
    e.presentation.setEnabledAndVisible(
      e.getData(AIInteractionDataKeys.AI_CODE_GENERATION_INTERACTION_KEY)?.isCodeGenerationInProgress == false
    )
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
