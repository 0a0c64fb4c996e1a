/*
 * Converts a pasted code snippet from its own language into the file's language through a model
 * request, then replaces the pasted range in the editor with the code extracted from the reply.
 * run starts a coroutine in the project's LLM scope and keeps its Job in currentJob.
 * convertOnPaste shows a progress inlay on the EDT, sends the request, logs the request and
 * budget, joins the streamed reply, applies it over the bounds marker and swaps the inlay for a
 * score notification. processingPresentation is state shared between inlay creation, successful
 * disposal and error display, and outcomes are logged as CANCEL, SUCCEED or ERROR.
 */
package com.intellij.ml.llm.intentions.conversion.task

import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.llm.chat.v5.LLMChat

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.LLMGenerationProcessingPresentation
import com.intellij.ml.llm.addGenerationProcessingInlay
import com.intellij.ml.llm.core.grazieAPI.ErrorStateDescriptor
import com.intellij.ml.llm.core.grazieAPI.sendPasteConvertTaskRequest
import com.intellij.ml.llm.core.grazieAPI.getErrorDescriptor
import com.intellij.ml.llm.core.grazieAPI.LLMCoroutineScope
import com.intellij.ml.llm.core.promptlog.CodeSnippet
import com.intellij.ml.llm.core.statistics.CommonLoggerService
import com.intellij.ml.llm.core.statistics.CompositeStatisticsIdeActivity
import com.intellij.ml.llm.core.statistics.FinishState
import com.intellij.ml.llm.core.statistics.fus.AIFeatureBudgetStatistics
import com.intellij.ml.llm.core.showScoreNotificationInlay
import com.intellij.ml.llm.intentions.conversion.ResponseProcessor
import com.intellij.ml.llm.intentions.conversion.editor.EditorTransformations
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.annotations.RequiresEdt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.toList

class PasteConvertTask(
  internal val project: Project, internal val editor: Editor,
  private val file: PsiFile,
  internal val activity: CompositeStatisticsIdeActivity,
  internal val fileLanguage: PasteConvertLanguage,
  internal val pastedLanguage: PasteConvertLanguage,
  internal val snippet: CodeSnippet,
  private val bounds: RangeMarker
) : Task.Backgroundable(project, LLMBundle.message("intentions.request.background.process.title")) {

  /**
   * Set by run to the launched coroutine's Job; nothing in this class cancels or joins it.
   */
  internal var currentJob: Job? = null
  internal var processingPresentation: LLMGenerationProcessingPresentation? = null

  /**
   * Returns right after launching, so the background task ends while the work goes on in the LLM
   * coroutine scope.
   */
  override fun run(indicator: ProgressIndicator) {
    currentJob = LLMCoroutineScope.getScope(project).launch(block = PasteConvertTaskRunClosure(this))
  }

  /**
   * No converted text exists at cancellation, so an empty response is logged.
   */
  override fun onCancel() {
    CommonLoggerService.getInstance().logPasteConvertFinished(
      project,
      activity,
      pastedLanguage,
      fileLanguage,
      snippet.code,
      "",
      FinishState.CANCEL
    )
  }

  internal suspend fun convertOnPaste() {
    try {
      // createAndGetProcessingInlay requires the EDT; the result is stored so both the success and
      // the error path can reach the same inlay.
      processingPresentation = withContext(Dispatchers.EDT) {
        createAndGetProcessingInlay()
      }
      val response = sendPasteConvertTaskRequest(project, pastedLanguage.displayName, fileLanguage.displayName, snippet.code)
      val chat = LLMChat.build(PasteConvertTaskConvertOnPasteChatWithoutInstructionsClosure(this))
      CommonLoggerService.getInstance().logPasteConvertRequestSent(
        pastedLanguage, fileLanguage, chat, activity
      )
      AIFeatureBudgetStatistics.logFeatureBudgetSent(project, AIFeatureBudgetStatistics.PasteConvert, chat)
      // Streamed chunks are joined with no separator, so "fun a" and "() {}" become "fun a() {}";
      // a null response becomes an empty string before extraction.
      val rawResponse = response?.toList()?.joinToString(separator = "") ?: ""
      val res = ResponseProcessor().extractCodeFromResponse(rawResponse)
      EditorTransformations(project, editor).apply {
        // bounds is a RangeMarker, so these offsets follow any edits made since the paste rather
        // than the original positions.
        applyConversionOnPaste(bounds.startOffset, bounds.endOffset, res, file)
      }
      // The progress inlay is disposed and cleared before the score inlay appears; the scored
      // range starts at the caret and spans the result, so caret 120 with a 30-character result
      // gives 120..150.
      withContext(Dispatchers.EDT) {
        processingPresentation?.onDispose()
        processingPresentation = null
        showScoreNotificationInlay(
          project,
          editor,
          activity,
          editor.caretModel.offset,
          TextRange(editor.caretModel.offset, editor.caretModel.offset + res.length),
          true,
        )
      }
      CommonLoggerService.getInstance().logPasteConvertFinished(
        project,
        activity,
        pastedLanguage,
        fileLanguage,
        snippet.code,
        rawResponse,
        FinishState.SUCCEED
      )
    } catch (exception: Throwable) {
      // Only exceptions with an error descriptor are shown in the inlay and absorbed here; all
      // others are logged and rethrown.
      if (exception.getErrorDescriptor() != null) {
        // An oversized snippet gets a fixed informative message instead of the generic handling of
        // the exception.
        if (exception is HTTPStatusException.ContentTooLarge) {
          processingPresentation?.handleException(
            ErrorStateDescriptor.Informative(LLMBundle.message("paste.convert.snippet.too.large")),
            true,
            PasteConvertTaskConvertOnPasteClosure4(this)
          )
        } else {
          processingPresentation?.handleException(exception, true, PasteConvertTaskConvertOnPasteClosure5(this))
        }
        CommonLoggerService.getInstance().logPasteConvertFinished(
          project,
          activity,
          pastedLanguage,
          fileLanguage,
          snippet.code,
          "",
          FinishState.ERROR
        )
      } else {
        CommonLoggerService.getInstance().logPasteConvertFinished(
          project,
          activity,
          pastedLanguage,
          fileLanguage,
          snippet.code,
          "",
          FinishState.ERROR
        )
        // Rethrown after logging so the failure reaches the launching coroutine instead of being
        // silently dropped.
        throw exception
      }
    }
  }

  @RequiresEdt
  internal fun createAndGetProcessingInlay(): LLMGenerationProcessingPresentation? {
    // Disposes any earlier inlay first, so calling this again does not leave a stale one in the
    // editor.
    processingPresentation?.onDispose()
    return addGenerationProcessingInlay(
      editor,
      bounds.endOffset,
      TextRange(bounds.startOffset, bounds.endOffset),
      PasteConvertTaskCreateAndGetProcessingInlayClosure(this),
      PasteConvertTaskCreateAndGetProcessingInlayClosure2(this),
      false,
      60000L,
      true,
    )
  }
}
