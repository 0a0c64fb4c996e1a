/*
 * Generates documentation for a PSI element by streaming an LLM chat response and writing it into
 * the editor as the text arrives. run launches a coroutine on the project's LLM scope that calls
 * generateDocumentationStreaming. That method first inserts an empty documentation stub and a
 * processing inlay inside a write command. It then invalidates a code vision provider and checks
 * AI readiness on the EDT. Finally it builds a prompt and sends a streaming request whose consumer
 * receives the shared suggestion buffer, line counter, last documentation context and
 * presentation. updateDoc and formatLongLine are the editing helpers, and streamingConsumer is
 * kept in a field so stopStreaming can end the stream.
 */
package com.intellij.ml.llm.intentions.editor

import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.llm.chat.LLMChatRole
import com.intellij.codeInsight.codeVision.CodeVisionHost
import com.intellij.codeInsight.codeVision.CodeVisionInitializer
import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.lang.Language
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.LLMExceptionHandlingPresentation
import com.intellij.ml.llm.LLMStatePresentation
import com.intellij.ml.llm.addGenerationProcessingInlay
import com.intellij.ml.llm.core.DOCUMENTATION_GENERATION_PROMPT_ID
import com.intellij.ml.llm.core.LLMDocumentationSupportBean
import com.intellij.ml.llm.core.grazieAPI.LLMCoroutineScope
import com.intellij.ml.llm.core.models.customCompletionChat
import com.intellij.ml.llm.core.models.openai.AiChatMessage
import com.intellij.ml.llm.core.models.requestResponse.LLMBaseRequest
import com.intellij.ml.llm.core.models.requestResponse.LLMResponseChoice
import com.intellij.ml.llm.core.models.requestResponse.LLMStreamingRequestConsumer
import com.intellij.ml.llm.core.models.sendCustomChatRequest
import com.intellij.ml.llm.core.models.toGrazieChat
import com.intellij.ml.llm.core.prepareAiForUse
import com.intellij.ml.llm.core.showScoreNotificationInlay
import com.intellij.ml.llm.core.statistics.CompositeStatisticsIdeActivity
import com.intellij.ml.llm.core.statistics.fus.AIFeatureBudgetStatistics
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.codeStyle.CodeStyleSettingsManager
import com.intellij.util.IncorrectOperationException
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A backgroundable task bound to one editor and one target element; showProcessingInlay appends to
 * onStreamingStartedListeners, so the list must be mutable.
 */
class WriteDocumentationTask(
  val editor: Editor,
  documentationTarget: PsiElement,
  var onStreamingStartedListeners: MutableList<() -> Unit>,
  internal val invokeState: WriteDocumentationInvokeState = WriteDocumentationInvokeState.INTENTION
) : Task.Backgroundable(documentationTarget.project, LLMBundle.message("intentions.request.background.process.title")) {

  internal val logger = Logger.getInstance("#com.intellij.ml.llm")
  /**
   * Null when no documentation support bean exists for the target's language; run then returns
   * without generating anything.
   */
  internal val languageSupport =
    LLMDocumentationSupportBean.forLanguage(documentationTarget.language)
  /**
   * A smart pointer follows the target across the document edits made while streaming; its element
   * can become null if the target is invalidated.
   */
  internal val documentationTargetPointer: SmartPsiElementPointer<PsiElement> = SmartPointerManager.createPointer(documentationTarget)
  /**
   * Captured once at construction while the element is still valid, then handed to the prompt
   * builder; it is an empty string when no language support exists.
   */
  private val fallbackDocTargetText: String = languageSupport?.getDocumentationTargetText(documentationTarget) ?: ""

  /**
   * The line limit is this multiple of the right margin, for example a margin of 120 gives a limit
   * of 180 characters.
   */
  private val LINE_LENGTH_LIMIT_MULTIPLIER: Double = 1.5
  /**
   * Assigned in generateDocumentationStreaming just before the request is sent; until then
   * stopStreaming does nothing.
   */
  private var streamingConsumer: LLMStreamingRequestConsumer? = null

  private fun onSent(activity: CompositeStatisticsIdeActivity, documentationTarget: PsiElement?, language: Language?): (LLMBaseRequest<*>) -> Unit =
    WriteDocumentationTaskOnSentClosure(activity, documentationTarget, language)

  /**
   * Called from the processing inlay's stop action; the safe call makes it a no-op before a
   * consumer exists.
   */
  internal fun stopStreaming() = streamingConsumer?.finish(false)

  /**
   * Generation runs in a launched coroutine, so run returns right away and the progress indicator
   * is not driven by the streaming.
   */
  override fun run(indicator: ProgressIndicator) {
    if (languageSupport == null) {
      logger.debug("No language support for language")
      return
    }

    LLMCoroutineScope.getScope(project).launch {
      generateDocumentationStreaming()
    }
  }

  @RequiresReadLock
  internal fun showFeedbackInlay(activity: CompositeStatisticsIdeActivity) {
    // Returns without showing anything if the target was invalidated or the language gives no
    // feedback offset.
    val documentationTarget = documentationTargetPointer.element ?: return
    val feedbackInlayOffset = languageSupport.computeFeedbackInlayOffset(documentationTarget) ?: return
    val documentationRange = languageSupport.computeDocRange(documentationTarget)
    showScoreNotificationInlay(project, editor, activity, feedbackInlayOffset, documentationRange, false)
  }

  /**
   * Called once per streamed update; the caller passes the context returned by the previous call
   * so an existing documentation block is replaced rather than duplicated.
   */
  @RequiresWriteLock
  fun updateDoc(
    fullSuggestion: String,
    lastUpdatedDocumentationContext: DocumentationContext? = null,
  ): DocumentationContext? {
    val documentationText = languageSupport?.buildDocFromSuggestion(fullSuggestion) ?: ""
    // An empty built text yields null, so a caller passing that result on starts from no previous
    // context.
    if (documentationText.isEmpty()) {
      return null
    }
    // Identical text means no edit is needed, so the previous context, including its marker, is
    // returned unchanged.
    if (documentationText == lastUpdatedDocumentationContext?.documentationText) {
      return lastUpdatedDocumentationContext
    }

    // If the pointer lost its element, the language support attempts to recover the target from
    // the editor before giving up.
    val documentationTarget = documentationTargetPointer.element ?: languageSupport.tryRestoreTarget(editor, documentationTargetPointer)
    if (documentationTarget == null) {
      logger.warn("Could not restore documentation target from the pointer")
      return null
    }
    val markerInDoc = try {
      languageSupport.updateDoc(
        editor,
        documentationTarget,
        lastUpdatedDocumentationContext?.documentationRangeMarker,
        documentationText,
      )
    }
    catch (e: IncorrectOperationException) {
      logger.warn("IncorrectOperationException during doc updating $documentationText")
      // The zero-length range at the target's start offset inserts the text directly before the
      // target; the returned context then has a null marker.
      ApplyTransformationIntention.updateDocument(project, documentationText, editor.document, TextRange(documentationTarget.textRange.startOffset, documentationTarget.textRange.startOffset))
      null
    }

    // Formatting runs after both the normal path and the fallback insertion.
    languageSupport.reformatDocumentation(editor, documentationTarget)

    return DocumentationContext(documentationText, markerInDoc)
  }

  /**
   * Must run after construction with non-null language support; the stub and inlay are created
   * before readiness is checked, so a failed check still has a presentation to report on.
   */
  internal suspend fun generateDocumentationStreaming() {
    val fullSuggestion = StringBuilder()
    val gotNecessaryInput = AtomicReference<Boolean?>(false)
    var isReadyForUse = true
    val processingPresentation = AtomicReference<LLMExceptionHandlingPresentation<*>?>(null)
    val lastUpdatedDocumentationContext = AtomicReference<DocumentationContext?>(null)

    // A write command is needed because showProcessingInlay can call updateDoc, which requires the
    // write lock, and the insertion becomes one undoable step.
    WriteCommandAction.runWriteCommandAction(
      project,
      LLMBundle.message("intentions.write.documentation.write.action.name"),
      "write.documentation.intention.write.action",
      {
        processingPresentation.set(showProcessingInlay())
      }
    )
    withContext(Dispatchers.EDT) {
      CodeVisionInitializer.getInstance(project).codeVisionHost.invalidateProvider(
        CodeVisionHost.LensInvalidateSignal(editor, listOf("LLMDocumentationCodeVisionProvider"))
      )
      isReadyForUse = prepareAiForUse(project)
    }
    // When AI is not ready, an Unauthorized exception is shown on the processing inlay and no
    // request is sent.
    if (!isReadyForUse) {
      processingPresentation.get()?.handleException(HTTPStatusException.Unauthorized(), true, WriteDocumentationTaskGenerateDocumentationStreamingClosure4(this))
      return
    }
    // The activity and the resolved target are read together under a read lock; the target may be
    // null.
    val (activity, documentationTarget) = readAction(WriteDocumentationTaskGenerateDocumentationStreamingClosure5(this))

    // Starts at zero because no streamed text has been placed on the current line yet.
    val lineApproximateSymbolsCounter = AtomicReference<Int?>(0)

    // Uses the right margin for the target's language, or the default settings' margin when the
    // target is null.
    val rightMargin = CodeStyleSettingsManager.getInstance().createSettings().getRightMargin(documentationTarget?.language)
    // Stored in the field rather than a local so stopStreaming, called from the inlay, can finish
    // this same consumer.
    streamingConsumer = WriteDocumentationTaskGenerateDocumentationStreamingClosure6(
      gotNecessaryInput,
      fullSuggestion,
      lineApproximateSymbolsCounter,
      this,
      lastUpdatedDocumentationContext,
      rightMargin,
      activity,
      processingPresentation
    )
    val promptBuilder = WriteDocumentationPromptBuilder(languageSupport)
    val prompt = promptBuilder.buildPrompt(project, documentationTargetPointer, fallbackDocTargetText)
    // Budget statistics are logged with the same prompt wrapped as a single user chat message.
    AIFeatureBudgetStatistics.logFeatureBudgetSent(project, AIFeatureBudgetStatistics.WriteDocumentation, customCompletionChat(AiChatMessage(LLMChatRole.User, prompt)).toGrazieChat())
    sendCustomChatRequest(
      project,
      DOCUMENTATION_GENERATION_PROMPT_ID,
      prompt,
      "",
      sentListener = onSent(activity, documentationTarget, documentationTarget?.language),
      consumer = streamingConsumer,
    )
  }

  // Breaks the suggestion onto a new line once it would grow past the right margin limit;
  // returns the updated approximate length of the current line.
  internal fun formatLongLine(
    choice: LLMResponseChoice,
    lineApproximateSymbolsCounter: Int,
    updatableDocumentationContext: DocumentationContext?,
    rightMargin: Int,
    fullSuggestion: StringBuilder,
  ): Int {
    // A chunk containing a newline starts a fresh line, so the counter resets to 0.
    if (choice.text.contains('\n')) {
      return 0
    }

    val newTextMargin = choice.text.length
    val documentationStartOffset = updatableDocumentationContext?.documentationRangeMarker?.startOffset
    // This is the full width of the line where documentation starts, not just its indentation, and
    // it is 0 when no marker exists yet.
    val documentationIndentWidth = if (documentationStartOffset != null) {
      val documentationLine = editor.document.getLineNumber(documentationStartOffset)
      editor.document.getLineEndOffset(documentationLine) - editor.document.getLineStartOffset(documentationLine)
    }
    else 0

    // Example: margin 120 gives a limit of 180; width 10, counter 160 and a 15-character chunk sum
    // to 185, so a break is added and the counter restarts at 1 for the asterisk. The chunk itself
    // is not appended here.
    if (documentationIndentWidth + lineApproximateSymbolsCounter + newTextMargin > LINE_LENGTH_LIMIT_MULTIPLIER * rightMargin) {
      fullSuggestion.append("\n*")
      return 1
    }
    return lineApproximateSymbolsCounter + newTextMargin
  }

  /**
   * Returns null when the language has no empty-documentation template, the target is gone, no
   * inlay offset exists, or the documentation range is empty.
   */
  private fun showProcessingInlay(): LLMExceptionHandlingPresentation<*>? {
    val emptyDocumentation = languageSupport.emptyDocumentation
    if (emptyDocumentation != null) {
      val targetElement = documentationTargetPointer.element ?: return null
      val existingInlayOffset = languageSupport.computeProcessingInlayOffset(targetElement)
      if (existingInlayOffset != null) {
        // An LLM inlay already shown at this offset is reused instead of adding a new one
        val existingLLMInlays = editor.inlayModel.getAfterLineEndElementsInRange(existingInlayOffset, existingInlayOffset).filter {
          it.renderer is PresentationRenderer && (it.renderer as PresentationRenderer).presentation is LLMStatePresentation<*>
        }
        if (existingLLMInlays.isNotEmpty()) {
          val firstInlayPresentation = (existingLLMInlays.first().renderer as? PresentationRenderer)?.presentation
          return firstInlayPresentation as? LLMExceptionHandlingPresentation<*>
        }
      }

      // Inserts the empty template first so the inlay can be anchored inside a real documentation
      // range.
      updateDoc(emptyDocumentation, null)
      // Committing makes the PSI reflect the inserted stub before offsets and the documentation
      // range are computed from it.
      PsiDocumentManager.getInstance(project).commitDocument(editor.document)
      val doc = documentationTargetPointer.element ?: return null
      val inlayOffset = languageSupport.computeProcessingInlayOffset(doc)
      if (inlayOffset != null) {
        val docRange = languageSupport.computeDocRange(doc)
        if (docRange.isEmpty) return null

        val processingPresentation = addGenerationProcessingInlay(
          editor,
          inlayOffset,
          docRange,
          onRetry = { _ ->
            LLMCoroutineScope.getScope(project).launch(
              block = WriteDocumentationTaskShowProcessingInlayProcessingPresentationClosure1x2x1x1x1(this@WriteDocumentationTask)
            )
          },
          stopStreamingCall = { stopStreaming() },
          uiFlowTimeout = 10000L,
        )
        // Registers a listener built around this presentation; listeners are only added here, on a
        // successful new inlay.
        onStreamingStartedListeners.add(WriteDocumentationTaskShowProcessingInlayClosure1x2x1x1(processingPresentation))
        return processingPresentation
      }
    }
    return null
  }

  /**
   * Holds the last text written and the marker tracking where it lies; the marker is null after
   * the fallback insertion.
   */
  data class DocumentationContext(
    val documentationText: String,
    val documentationRangeMarker: RangeMarker?,
  )

}
