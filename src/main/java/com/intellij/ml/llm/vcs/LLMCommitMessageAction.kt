/*
 * Generates a commit message from the changes included in a commit and puts it in the commit
 * message editor. A second invocation while a generation is still running cancels it instead of
 * starting another. The action shares two fields with the task it queues: the running task's
 * progress indicator and the "generating" inlay. The helper functions turn changes into a unified
 * diff text, skipping binary or too-large files and dropping per-file header lines.
 */
package com.intellij.ml.llm.vcs

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.LLMGenerationProcessingPresentation
import com.intellij.ml.llm.addGenerationProcessingInlay
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.ml.llm.core.grazieAPI.sendGenerateCommitMessageTaskRequest
import com.intellij.ml.llm.core.prepareAiForUse
import com.intellij.ml.llm.core.statistics.CommonLoggerService
import com.intellij.ml.llm.core.statistics.CompositeStatisticsIdeActivity
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diff.impl.patch.IdeaTextPatchBuilder
import com.intellij.openapi.diff.impl.patch.UnifiedDiffWriter
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.changes.ContentRevision
import com.intellij.openapi.vcs.changes.CurrentContentRevision
import com.intellij.openapi.vcs.VcsDataKeys
import com.intellij.openapi.vcs.ui.CommitMessage
import com.intellij.project.stateStore
import com.intellij.ui.EditorTextField
import kotlinx.coroutines.flow.Flow
import java.io.StringWriter
import java.nio.file.Path

/**
 * Generates a commit message from the changes included in the commit and streams it into the commit message
 * editor; invoked again while a generation runs, it stops that generation.
 */
class LLMCommitMessageAction : DumbAwareAction() {
  /** The indicator of the running generation, set by its task. */
  var progressIndicator: ProgressIndicator? = null

  /** The "generating" inlay in the commit message editor; disposed when the first text arrives. */
  var processingPresentation: LLMGenerationProcessingPresentation? = null

  /**
   * Updates run on a background thread, so update must only read data from the event.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    // Without a project or a commit message control the action is hidden; otherwise it stays
    // visible but is enabled only while the assistant is active.
    val commitMessage = e.getData(VcsDataKeys.COMMIT_MESSAGE_CONTROL) as? CommitMessage
    if (e.project == null || commitMessage == null) {
      e.presentation.isEnabledAndVisible = false
      return
    }
    e.presentation.isEnabled = AIAssistantUIUtil.isAssistantActive(e.project)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // An indicator left over from a finished run fails isRunning, so a new generation starts
    // instead of a no-op cancel.
    val runningIndicator = progressIndicator?.takeIf { it.isRunning }
    if (runningIndicator != null) {
      runningIndicator.cancel()
      return
    }
    // If AI setup is refused or fails, nothing is logged or queued.
    if (!prepareAiForUse(project)) return
    val commitMessageUi = e.getData(VcsDataKeys.COMMIT_MESSAGE_CONTROL) as? CommitMessage ?: return
    // A missing commit workflow UI yields an empty list, so zero files are logged and passed on.
    val includedChanges = e.getData(VcsDataKeys.COMMIT_WORKFLOW_UI)?.getIncludedChanges().orEmpty()
    val numberOfFiles = includedChanges.size
    // The statistics activity is opened before the task is queued and handed to it, so the task
    // can close it with the outcome.
    val activity = CommonLoggerService.getInstance().logCommitGenerationStarted(project, numberOfFiles)
    // The existing message text is read here on the event thread, before the background task
    // starts.
    val text = commitMessageUi.text
    LLMCommitMessageActionActionPerformedTaskClosure(project, e, this, commitMessageUi, includedChanges, text, numberOfFiles, activity,
                                                     LLMBundle.message("vcs.commit.message.generation.title")).queue()
  }

  suspend fun sendChatRequest(project: Project,
                              diff: String,
                              text: String,
                              numberOfFiles: Int,
                              activity: CompositeStatisticsIdeActivity): Flow<String>? =
    sendGenerateCommitMessageTaskRequest(project, diff, text)

  /**
   * The processing presentation of this run, added at the end of the commit message when there is none yet.
   */
  fun updateAndGetProcessingPresentation(editor: Editor, event: AnActionEvent): LLMGenerationProcessingPresentation =
    processingPresentation ?: addGenerationProcessingInlay(
      editor, editor.document.textLength, TextRange(0, editor.document.textLength),
      onRetry = { actionPerformed(event) },
      stopStreamingCall = { progressIndicator?.cancel() }
    )!!.also { processingPresentation = it }

  /**
   * Shows the failure on the processing presentation with a retry button.
   */
  fun handleExceptionAndRetry(exception: Throwable, editorTextField: EditorTextField, event: AnActionEvent) {
    // If the text field has no editor yet, the failure is not shown at all.
    val editor = editorTextField.editor ?: return
    val showException = LLMCommitMessageActionHandleExceptionAndRetryClosure1x1x1x1(this, editor, event, exception, editorTextField)
    // The presentation is changed later on the event thread, because this may be called from the
    // generation task's thread.
    ApplicationManager.getApplication().invokeLater { showException() }
  }
}

const val COMMIT_CHAT_MESSAGE_LIMIT = 8192

// Drops the "diff --git" and "index" header lines from a unified diff
internal fun String.trimDiff() = lines()
    .filterNot { it.startsWith("diff --git ") || it.startsWith("index ") }
    .joinToString("\n")

/**
 * A change counts as skipped when either side is binary, or when its current on-disk side is too
 * large; other revision kinds are checked only for being binary.
 */
internal fun Change.isBinaryOrTooLarge(): Boolean {
  fun ContentRevision?.isBinaryOrTooLarge() = when {
    IdeaTextPatchBuilder.isBinaryRevision(this) -> true
    // A current revision with no virtual file is treated as not too large.
    this is CurrentContentRevision -> virtualFile?.let { FileUtilRt.isTooLarge(it.length) } ?: false
    else -> false
  }

  return beforeRevision.isBinaryOrTooLarge() || afterRevision.isBinaryOrTooLarge()
}

internal fun calculateDiff(changes: Collection<Change>, project: Project): String {
  val myDiffString = StringWriter().apply {
    // Filtered changes are patched relative to the project base path; a project without a base
    // path makes the !! throw.
    val patch = IdeaTextPatchBuilder.buildPatch(
      project,
      changes.filterNot { it.isBinaryOrTooLarge() },
      Path.of(project.basePath!!),
      false,
      true
    )
    // The diff is written with "\n" separators, which trimDiff then splits and rejoins.
    UnifiedDiffWriter.write(
      project,
      project.stateStore.projectBasePath,
      patch,
      this,
      "\n",
      null,
      emptyList(),
    )
  }.toString()
  // For example, "diff --git a/A.kt b/A.kt\nindex 1a..2b\n--- a/A.kt" becomes "--- a/A.kt".
  return myDiffString.trimDiff()
}
