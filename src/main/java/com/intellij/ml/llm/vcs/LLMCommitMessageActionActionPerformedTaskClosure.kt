/*
 * Generates a commit message in a cancellable background task: run trims the diff of the included
 * changes, streams the chat response into a CommitMessageCollector and then shows a score inlay
 * over the field text. The shared action object holds the progress indicator and processing
 * presentation that run sets, and the retry path later reads them to cancel and reset. The
 * statistics activity is closed with SUCCEED by run or with CANCEL by onCancel.
 */
package com.intellij.ml.llm.vcs

import ai.grazie.model.cloud.exceptions.HTTPStatusException
import com.intellij.icons.ExpUiIcons
import com.intellij.ml.llm.MLLlmIcons
import com.intellij.ml.llm.core.showScoreNotificationInlay
import com.intellij.ml.llm.core.statistics.CommonLoggerService
import com.intellij.ml.llm.core.statistics.CompositeStatisticsIdeActivity
import com.intellij.ml.llm.core.statistics.FinishState
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.ui.CommitMessage
import java.net.ConnectException
import java.net.http.HttpConnectTimeoutException
import java.nio.channels.UnresolvedAddressException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Task that calls [LLMCommitMessageAction.sendChatRequest], sends a stream of responses to the
 * [CommitMessageCollector], handles connection errors via
 * [LLMCommitMessageAction.handleExceptionAndRetry] and finishes the statistics activity via
 * [CommonLoggerService.logCommitGenerationFinished]
 */
internal class LLMCommitMessageActionActionPerformedTaskClosure(
  private val project: Project,
  private val event: AnActionEvent,
  private val action: LLMCommitMessageAction,
  private val commitMessageUi: CommitMessage,
  private val includedSet: Collection<Change>,
  private val text: String,
  private val numberOfFiles: Int,
  private val activity: CompositeStatisticsIdeActivity,
  title: String,
) :
  Task.Backgroundable(project, title) {
  /**
   * Puts back the idle icon after the task ends, replacing the stop icon set in run.
   */
  override fun onFinished() {
    event.presentation.icon = MLLlmIcons.AiAssistantColored
  }

  override fun run(indicator: ProgressIndicator) {
    // Stored on the action so that a retry callback can cancel this run.
    action.progressIndicator = indicator
    event.presentation.icon = ExpUiIcons.Run.Stop
    runBlockingCancellable {
      val editor = commitMessageUi.editorField.editor
      action.processingPresentation = editor?.let {
        // The presentation is built on the EDT; with no editor it becomes null.
        withContext(Dispatchers.EDT,
                    LLMCommitMessageActionActionPerformedTaskRunClosure1x1x1x1(commitMessageUi, action, it, event))
      }
      val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
      // The diff is cut to COMMIT_CHAT_MESSAGE_LIMIT tokens before it is sent.
      val diff = tokenizer.trim(calculateDiff(includedSet, project), COMMIT_CHAT_MESSAGE_LIMIT)

      val messageBuilder = StringBuilder()

      try {
        // A null flow returns from the whole block, so the SUCCEED log below is skipped.
        val responseFlow = action.sendChatRequest(project, diff, text, numberOfFiles, activity)
                           ?: return@runBlockingCancellable
        responseFlow.collect(
          CommitMessageCollector(this, messageBuilder, action, activity, commitMessageUi))

        commitMessageUi.editorField.editor?.let {
          // The inlay spans the whole field, so a 42-character message gives the range 0 to 42.
          val endOffset = commitMessageUi.editorField.text.length
          showScoreNotificationInlay(project, it, activity, endOffset, TextRange.create(0, endOffset))
        }
      }
      catch (e: HTTPStatusException) {
        // All four connection-related exception types are handled the same way, and execution then
        // continues to the finish log.
        action.handleExceptionAndRetry(e, commitMessageUi.editorField, event)
      }
      catch (e: UnresolvedAddressException) {
        action.handleExceptionAndRetry(e, commitMessageUi.editorField, event)
      }
      catch (e: HttpConnectTimeoutException) {
        action.handleExceptionAndRetry(e, commitMessageUi.editorField, event)
      }
      catch (e: ConnectException) {
        action.handleExceptionAndRetry(e, commitMessageUi.editorField, event)
      }

      // The logged text is whatever the collector appended to messageBuilder.
      CommonLoggerService.getInstance().logCommitGenerationFinished(project, activity, numberOfFiles,
                                                                    messageBuilder.toString(), FinishState.SUCCEED)
    }
  }

  override fun onCancel() {
    // A cancelled run logs an empty message, since no text is collected here.
    CommonLoggerService.getInstance().logCommitGenerationFinished(project, activity, numberOfFiles,
                                                                  "", FinishState.CANCEL)
  }
}
