/*
 * Provides a VCS log action that starts an AI-backed job for the commit message of the selected
 * commits, or stops the job already running. update shows the action only when a project, commit
 * message control, non-empty commit selection and log data are present, and shows a stop icon
 * while a job runs. actionPerformed either cancels the running job or starts a new one through
 * launchJob. launchJob records the job on the editor document under JOB_KEY, which is how later
 * updates and invocations find it. The work runs inside handleErrors, which ignores cancellations
 * and turns other failures into an error balloon or a log entry.
 */
package com.intellij.ml.llm.vcs

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import com.intellij.icons.ExpUiIcons
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.MLLlmIcons
import com.intellij.ml.llm.core.prepareAiForUse
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.ml.llm.core.grazieAPI.getErrorDescriptor
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.vcs.VcsDataKeys
import com.intellij.openapi.vcs.VcsException
import com.intellij.openapi.vcs.ui.CommitMessage
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.cancelOnDispose
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.vcs.log.VcsLogCommitSelection
import com.intellij.vcs.log.VcsLogDataKeys
import com.intellij.vcs.log.ui.VcsLogInternalDataKeys
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import javax.swing.JComponent

class LLMRewordCommitAction : DumbAwareAction() {
  internal val JOB_KEY = Key.create<Job>("Improve Commit Message Job")

  override fun getActionUpdateThread(): ActionUpdateThread {
    // update only reads data context values and document user data, so it runs off the EDT.
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    val project = e.project
    val commitMessage = e.getData(VcsDataKeys.COMMIT_MESSAGE_CONTROL) as? CommitMessage
    val vcsLogCommitSelection = e.getData(VcsLogDataKeys.VCS_LOG_COMMIT_SELECTION)
    val logData = e.getData(VcsLogInternalDataKeys.LOG_DATA)
    // Any missing piece hides the action entirely. Otherwise enablement depends only on the
    // assistant being active.
    if (project == null || commitMessage == null || vcsLogCommitSelection == null || logData == null || VcsLogCommitSelection.isEmpty(vcsLogCommitSelection)) {
      e.presentation.isEnabledAndVisible = false
      return
    }
    val isJobRunning = commitMessage.getRunningJob() != null
    e.presentation.isEnabled = AIAssistantUIUtil.isAssistantActive(e.project)
    // While a job runs, the same action acts as a stop button, matching the cancel branch in
    // actionPerformed.
    e.presentation.icon = if (isJobRunning) ExpUiIcons.Run.Stop else MLLlmIcons.AiAssistantColored
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    if (!prepareAiForUse(project)) return
    // update has already checked that the data is present. The cast still returns early if the
    // control is a different kind.
    val commitMessageControl = e.getRequiredData(VcsDataKeys.COMMIT_MESSAGE_CONTROL) as? CommitMessage ?: return
    val commitSelection = e.getRequiredData(VcsLogDataKeys.VCS_LOG_COMMIT_SELECTION)
    val logData = e.getRequiredData(VcsLogInternalDataKeys.LOG_DATA)
    val runningJob = commitMessageControl.getRunningJob()
    // A second invocation while a job is active cancels that job instead of starting another one.
    if (runningJob != null) {
      runningJob.cancel()
      return
    }
    // The text is captured on the EDT before launching, so the job works from the message as it
    // was when the action fired.
    val currentCommitMessage = commitMessageControl.text
    launchJob(project, commitMessageControl) {
      handleErrors(commitMessageControl.editorField, commitMessageControl) {
        LLMRewordCommitActionActionPerformedClosure1x1(project, currentCommitMessage, logData, commitSelection, this, commitMessageControl)()
      }
    }
  }

  @RequiresEdt
  fun launchJob(project: Project, commitMessage: CommitMessage, block: suspend CoroutineScope.() -> Unit): Job {
    val document = commitMessage.editorField.document
    return AIAssistantServiceScope.getScope(project).launch { block() }.also { job ->
      document.putUserData(JOB_KEY, job)
      // Clearing is deferred to the EDT and happens only if the key still holds this job, so a
      // newer job stored in the meantime is kept.
      job.invokeOnCompletion {
        ApplicationManager.getApplication().invokeLater {
          if (document.getUserData(JOB_KEY) === job) document.putUserData(JOB_KEY, null)
        }
      }
      // Disposing the commit message control cancels the job.
      job.cancelOnDispose(commitMessage)
    }
  }

  /**
   * A finished job still stored under the key counts as not running until the completion callback
   * clears it.
   */
  private fun CommitMessage.getRunningJob(): Job? =
    editorField.document.getUserData(JOB_KEY)?.takeIf { it.isActive }

  private suspend fun handleErrors(component: JComponent, disposable: Disposable, block: suspend () -> Unit) {
    try {
      // Coroutine cancellation and SSE stream cancellation both end quietly and show nothing.
      block()
    }
    catch (_: CancellationException) {
    }
    catch (_: ContinuousSSEExceptionEvent.Cancellation) {
    }
    catch (t: Throwable) {
      val notificationContent = getNotificationContent(t)
      // Failures with user-facing text get a balloon, and all others are logged as errors.
      if (notificationContent != null) {
        val balloon = JBPopupFactory.getInstance()
          .createHtmlTextBalloonBuilder(notificationContent, null, MessageType.ERROR.popupBackground, null)
          .setBorderColor(MessageType.ERROR.borderColor)
          .setFadeoutTime(5000)
          .createBalloon()

        // The balloon is placed just below the editor field, opens above that point, and fades
        // after 5000 ms.
        balloon.show(RelativePoint.getSouthOf(component), Balloon.Position.above)
        // The balloon is tied to the commit message control, so it is disposed along with it.
        Disposer.register(disposable, balloon)
      }
      else Logger.getInstance(LLMRewordCommitAction::class.java).error(t)
    }
  }

  private fun getNotificationContent(t: Throwable): String? {
    // An API error descriptor takes priority over the exception type. For example, a Timeout that
    // carries a descriptor shows the descriptor's text, not the no-connection message.
    val errorDescriptor = t.getErrorDescriptor()
    return when {
      errorDescriptor != null -> errorDescriptor.text

      t is ContinuousSSEExceptionEvent.Timeout -> LLMBundle.message("llm.error.no.internet.connection")
      t is ContinuousSSEExceptionEvent.Error -> t.localizedMessage
      // The exception's message is embedded in the localized text.
      t is VcsException -> LLMBundle.message("dialog.message.failed.to.retrieve.commit.details", t.message)

      else -> null
    }
  }
}
