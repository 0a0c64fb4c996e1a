/*
 * Adds a VCS log action that asks the AI assistant to explain the selected commits, plus the
 * diff-building helper it uses. `update` shows the action only when a project, log data and a
 * selection of 1 to 500 commits are present, and enables it only if the assistant is active.
 * `actionPerformed` checks the same inputs, prepares the assistant and finds its tool window. It
 * then launches `LLMExplainCommitActionActionPerformedClosure` in the assistant's service scope
 * and returns without waiting. `calculateDiff` merges each commit's message and unified diff into
 * one text and collects the quoted subjects.
 */
package com.intellij.ml.llm.vcs

import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.wm.ToolWindow
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls
import com.intellij.ml.llm.core.prepareAiForUse
import com.intellij.ml.llm.core.chat.AIAssistantToolWindowFactory
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diff.impl.patch.IdeaTextPatchBuilder
import com.intellij.openapi.diff.impl.patch.UnifiedDiffWriter
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.project.stateStore
import com.intellij.vcs.log.VcsFullCommitDetails
import com.intellij.vcs.log.VcsLogCommitSelection
import com.intellij.vcs.log.VcsLogCommitSelection.Companion.isEmpty
import com.intellij.vcs.log.VcsLogDataKeys
import com.intellij.vcs.log.data.VcsLogData
import com.intellij.vcs.log.ui.VcsLogInternalDataKeys
import java.io.StringWriter
import java.nio.file.Path
import kotlinx.coroutines.launch

/**
 * Switches to the EDT because a modal dialog must be shown on the UI thread, so callers may run on
 * any dispatcher.
 */
internal suspend fun showErrorDialog(project: Project, message: @Nls String) = withContext(Dispatchers.EDT) {
  Messages.showErrorDialog(project, message, LLMBundle.message("name.assistant"))
}

/**
 * Suspends until the tool window's activation callback fires, then resumes with `Unit`.
 */
internal suspend fun ToolWindow.awaitActivation(): Unit = suspendCancellableCoroutine { continuation ->
  activate {
    continuation.resume(Unit)
  }
}

class LLMExplainCommitAction : DumbAwareAction() {
  /**
   * `update` runs on a background thread, so it only reads from the data context.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // `getRequiredData` throws if a key is absent, which `update` guards against by hiding the
    // action in that case.
    val logData: VcsLogData = e.getRequiredData(VcsLogInternalDataKeys.LOG_DATA)
    val commits: VcsLogCommitSelection = e.getRequiredData(VcsLogDataKeys.VCS_LOG_COMMIT_SELECTION)

    if (commits.isEmpty()) return
    // Aborts silently when the assistant cannot be made ready; no error is shown here.
    if (!prepareAiForUse(project)) {
      return
    }
    val toolWindow = AIAssistantToolWindowFactory.getToolWindow(project) ?: return

    // The slow work runs asynchronously, so the action handler returns immediately.
    AIAssistantServiceScope.getScope(project).launch(
      block = LLMExplainCommitActionActionPerformedClosure(project, logData, commits, toolWindow)
    )
  }

  override fun update(e: AnActionEvent) {
    val project = e.project
    val logData = e.getData(VcsLogInternalDataKeys.LOG_DATA)
    val commitSelection = e.getData(VcsLogDataKeys.VCS_LOG_COMMIT_SELECTION)
    // The limit bounds the amount of diff text built: selecting 501 commits hides the action
    // entirely.
    val isApplicable = project != null &&
                       logData != null &&
                       commitSelection != null &&
                       commitSelection.size in 1..500
    // An applicable selection with an inactive assistant gives a visible but disabled action.
    e.presentation.setEnabled(AIAssistantUIUtil.isAssistantActive(e.project) && isApplicable)
    e.presentation.setVisible(isApplicable)
    // The label includes the commit count and is set even when the action is hidden.
    commitSelection?.let { e.presentation.text = LLMBundle.message("explain.commits.description", it.commits.size) }
  }

  companion object {
    /**
     * Returns the quoted subjects and the combined text. For example, subjects A and B give the
     * list "\"A\"" and "\"B\"", plus one text holding both messages and diffs.
     */
    fun calculateDiff(details: List<VcsFullCommitDetails>, project: Project): Pair<List<String>, String> {
      val fullDiff = StringWriter()
      val selectedCommitSummaries = mutableListOf<String>()

      for (detail in details) {
        fullDiff.write("Message: ${detail.fullMessage}\n\n")
        fullDiff.write("Changes:\n")
        selectedCommitSummaries.add("\"" + detail.subject + '\"')

        // Filtering comes before `take`, so each commit contributes at most 500 text changes,
        // counted after binary or oversized files are dropped.
        val changes = detail.changes
                        // Filter out binary and large files
                        .filter { !it.isBinaryOrTooLarge() }
                        // and very large commits
                        .take(500)

        // `basePath!!` throws if the project has no base path.
        val patches = IdeaTextPatchBuilder.buildPatch(project, changes, Path.of(project.basePath!!), false, true)

        UnifiedDiffWriter.write(project, project.stateStore.projectBasePath, patches, fullDiff, "\n", null, emptyList())
      }

      // `trimDiff` applies to the whole concatenated text, not to each commit.
      return selectedCommitSummaries to fullDiff.toString().trimDiff()
    }

  }
}
