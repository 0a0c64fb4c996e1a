/*
 * Defines the default-styled accept-all button for AI diff windows. The button shows only over an
 * AIDiffViewer whose code-generation interaction is absent, has finished generating, or was
 * interrupted. When run, it logs the acceptance for scored activities and applies every change
 * inside one write command. It then finishes any AIDiffReviewInteraction in the data context and
 * closes the viewer.
 */
package com.intellij.ml.llm.core.diff.actions

import com.intellij.diff.tools.util.DiffDataKeys
import com.intellij.ml.llm.core.chat.interactions.inplace.AIInteractionDataKeys
import com.intellij.ml.llm.core.codeGeneration.AICodeGenerationStatus
import com.intellij.ml.llm.core.diff.AIDiffUtil
import com.intellij.ml.llm.core.diff.AIDiffViewer
import com.intellij.ml.llm.core.diff.interactions.AIDiffReviewInteraction
import com.intellij.ml.llm.core.statistics.CommonLoggerService
import com.intellij.ml.llm.core.statistics.ScoredIdeActivity
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.command.WriteCommandAction

public class AIAcceptAllChangesAction : AIButtonActionBase(null, true) {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  private fun isValidContext(context: DataContext): Boolean {
    if (context.getData(DiffDataKeys.DIFF_VIEWER) !is AIDiffViewer) return false

    val interaction = context.getData(AIInteractionDataKeys.AI_CODE_GENERATION_INTERACTION_KEY)
    // A missing interaction counts as valid. An interaction with no result, or with any status
    // other than CODE_GENERATED or INTERRUPTED, hides the button.
    return interaction == null || when (interaction.result?.status) {
      AICodeGenerationStatus.CODE_GENERATED,
      AICodeGenerationStatus.INTERRUPTED,
      -> {
        true
      }
      else -> {
        false
      }
    }
  }

  override fun update(e: AnActionEvent) {
    e.presentation.setEnabledAndVisible(isValidContext(e.dataContext))
  }

  override fun actionPerformed(e: AnActionEvent) {
    val dataContext = e.dataContext
    val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return
    val viewer = dataContext.getData(DiffDataKeys.DIFF_VIEWER) as? AIDiffViewer ?: return

    val activity = viewer.activity
    if (activity is ScoredIdeActivity) {
      CommonLoggerService.getInstance().logRefactoringDiffWindowAccepted(activity)
    }

    // Accepting all changes edits documents, so it runs inside a write command action. The review
    // is finished and the viewer closed only after this block returns.
    WriteCommandAction.writeCommandAction(project).run<Throwable> {
      viewer.acceptAllChanges()
    }

    dataContext.getData(AIDiffReviewInteraction.DATA_KEY)?.finish(dataContext)
    AIDiffUtil.closeDiffViewer(project, viewer)
  }
}
