/*
 * Opens a reviewable diff of the snippet against the source file. It logs a diff-window-opened
 * activity, builds the request through createDiffRequest inside a read action, and then, on the
 * EDT, runs the standalone review and opens the user's file in an editor. The activity is marked
 * succeeded by the review's callback.
 */
package com.intellij.ml.llm.core.chat.actions.codeSnippet.diff

import com.intellij.diff.contents.FileContent
import com.intellij.ml.llm.core.AIAssistantPlugin
import com.intellij.ml.llm.core.chat.services.launchEdtUndispatched
import com.intellij.ml.llm.core.diff.AIDiffRequest
import com.intellij.ml.llm.core.diff.interactions.AIStandaloneDiffReviewInteraction
import com.intellij.ml.llm.core.statistics.CommonLoggerService
import com.intellij.ml.llm.core.statistics.FinishState
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.fileEditor.FileEditorManager
import java.awt.event.ActionEvent
import javax.swing.AbstractAction

class AIAssistantShowDiffActionCreateCustomComponentShowDiffOptionButtonClosure(private val optionButton: ShowDiffOptionButton, private val action: AIAssistantShowDiffAction, name: String) : AbstractAction(name) {
  override fun actionPerformed(e: ActionEvent?) {

    // data context of the toolbar hosting the button
    val context = ActionToolbar.getDataContextFor(optionButton)

    val project = context.getData(CommonDataKeys.PROJECT) ?: return
    // The activity is logged before the request is built, so the open is recorded even when no
    // request results.
    val activity = CommonLoggerService.getInstance().logRefactoringDiffWindowOpened(project)

    // build the diff request under a read action
    val request = ReadAction.compute<AIDiffRequest?, RuntimeException> {
      return@compute action.createDiffRequest(context, activity)
    } ?: return

    launchEdtUndispatched(AIAssistantPlugin.getScope(project)) {
      // perform diff request interaction
      AIStandaloneDiffReviewInteraction.perform(project, request) { activity.finished(FinishState.SUCCEED) }

      // open file where changes will be applied
      (request.userContent as? FileContent)?.let { FileEditorManager.getInstance(project).openFile(it.file, true, true) }
    }
  }
}
