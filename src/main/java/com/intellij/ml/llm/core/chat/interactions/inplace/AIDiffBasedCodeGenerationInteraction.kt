/*
 * Runs in-place AI code generation inside a diff view, with the editor's file on the left and the
 * AI response document on the right. A first prompt, which arrives without a data context, builds
 * and shows the diff request and ties this interaction's lifetime to it. It also wraps the text
 * before and after the caret into a template. Follow-up prompts reuse the request from the data
 * context. handlePrompt saves the right-side text in lastCode, rejects texts over the token limit,
 * and runs the request with an applier made by the subclass. Regenerate restores lastCode before
 * asking again, and askSpecify suspends until text is entered in a popup over the diff viewer.
 */
package com.intellij.ml.llm.core.chat.interactions.inplace

import com.intellij.diff.DiffContentFactory
import com.intellij.diff.FrameDiffTool
import com.intellij.diff.contents.DocumentContent
import com.intellij.diff.tools.util.DiffDataKeys
import com.intellij.diff.util.DiffUserDataKeys
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.chat.ui.editor.AICodeGenerationPrompt
import com.intellij.ml.llm.core.chat.ui.editor.AIEditorTheme
import com.intellij.ml.llm.core.codeGeneration.AICodeGenerationResult
import com.intellij.ml.llm.core.codeGeneration.AICodeGenerationStatus
import com.intellij.ml.llm.core.diff.AIDiffKeys
import com.intellij.ml.llm.core.diff.AIDiffRequest
import com.intellij.ml.llm.core.diff.AIDiffUtil
import com.intellij.ml.llm.core.diff.AIResponseApplier
import com.intellij.ml.llm.core.diff.interactions.AIDiffReviewInteraction
import com.intellij.ml.llm.core.models.openai.FormattedString
import com.intellij.ml.llm.core.models.openai.injectItems
import com.intellij.ml.llm.core.promptlog.CodeSnippet
import com.intellij.ml.llm.core.promptlog.CodeSnippetFormatting
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.observable.util.whenDisposed
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.ui.awt.AnchoredPoint
import com.intellij.util.ui.JBUI
import java.awt.Point
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred
import org.jetbrains.annotations.Nls

/**
 * Subclasses supply the hint appended to first prompts and the applier that writes the AI response
 * into the right-side document.
 */
abstract class AIDiffBasedCodeGenerationInteraction(
  project: Project,
  editor: Editor,
  chat: ChatSession
) : AbstractAIInplaceCodeGenerationInteraction(project, editor, chat),
    AIDiffReviewInteraction {

  override val showIntentionActions: Boolean
    get() = true

  abstract val codeGenerationHint: String

  /**
   * Holds the right-side text as it was when the latest handlePrompt started. handleRegenerate
   * fails with an error while this is still null.
   */
  protected var lastCode: CharSequence? = null

  protected abstract fun createAIResponseApplier(initialText: CharSequence): AIResponseApplier

  /**
   * Returns null when AIDiffUtil cannot build the response content. The file!! calls throw if the
   * editor has no virtual file.
   */
  private fun createDiffRequest(initialText: CharSequence): AIDiffRequest? {
    val file = editor.virtualFile
    val contentFactory = DiffContentFactory.getInstance()
    val content1 = contentFactory.create(project, file)
    val messageContent = with(AIDiffUtil) { contentFactory.createAIResponseContent(project, initialText, file!!) }
                         ?: return null
    val request = AIDiffRequest(
      LLMBundle.message("llm.diff.request.title", file!!.nameSequence),
      content1,
      messageContent,
      null,
      null
    ).also {
      it.putUserData(AIInteractionUserDataKeys.AI_CODE_GENERATION_INTERACTION_KEY, this)
      it.putUserData(AIDiffReviewInteraction.KEY, this)
      // Index 0 is the left side (the file), which stays editable. Index 1 is the right side (the
      // AI response), which is forced read-only.
      it.putUserData(DiffUserDataKeys.FORCE_READ_ONLY_CONTENTS, booleanArrayOf(false, true))
    }
    return request
  }

  override suspend fun handleUserPrompt(userPrompt: @Nls String, offset: Int, context: DataContext?) {
    val diffRequest: AIDiffRequest
    val prompt: FormattedString
    if (context == null) {
      val initialText = editor.document.immutableCharSequence
      diffRequest = createDiffRequest(initialText) ?: return
      val disposable = AIDiffUtil.showAIDiff(project, diffRequest)

      // Once registered, disposing the diff also disposes this interaction.
      Disposer.register(disposable, this)

      // The caret offset splits the text in two. For example, "abcdef" at offset 2 gives "ab" and
      // "cdef". An offset outside 0..length makes subSequence throw.
      val part1 = CodeSnippet(initialText.subSequence(0, offset).toString(),
                              editor.virtualFile!!.path, formatting = CodeSnippetFormatting.ADD_BACKTICKS)
      val part2 = CodeSnippet(initialText.subSequence(offset, initialText.length).toString(),
                              editor.virtualFile!!.path, formatting = CodeSnippetFormatting.ADD_BACKTICKS)
      // format fills the two %s slots with the user prompt and the hint, leaving {0} and {1} for
      // injectItems to fill with the two snippets.
      prompt = CODE_GENERATION_TEMPLATE.format(userPrompt, codeGenerationHint).injectItems(listOf(part1, part2))
    }
    else {
      // This cast throws if the context's diff request is not an AIDiffRequest.
      diffRequest = context.getData(DiffDataKeys.DIFF_REQUEST) as AIDiffRequest
      prompt = FormattedString(userPrompt)
    }

    val messageContent = diffRequest.getAiResponseContent() as DocumentContent
    handlePrompt(
      prompt,
      messageContent,
      diffRequest
    )
  }

  private suspend fun handlePrompt(
    prompt: FormattedString, messageContent: DocumentContent,
    diffRequest: AIDiffRequest
  ) {
    val userCode = messageContent.document.immutableCharSequence
    lastCode = userCode

    val tokenizerAccessPoint = TokenizerAccessPointService.getInstance()
    // An oversized text records a FAILED result and returns before the toolbar update or any
    // request.
    if (tokenizerAccessPoint.getTokenizer().count(userCode.toString()) > FILE_CONTENT_LIMIT_IN_TOKENS) {
      lastResult =
        AICodeGenerationResult(AICodeGenerationStatus.FAILED, LLMBundle.message("llm.file.is.too.long"))
      return
    }
    updateToolbar(diffRequest)

    try {
      val aiResponseApplier = createAIResponseApplier(userCode)

      // A new flag starting at false is created for every request.
      doAIRequest(prompt, AIDiffBasedCodeGenerationInteractionHandlePromptClosure2(aiResponseApplier, AtomicReference(false), this, diffRequest, messageContent))
    }
    finally {
      updateToolbar(diffRequest)
    }
  }

  private fun updateToolbar(diffRequest: AIDiffRequest) {
    diffRequest.getUserData(AIDiffKeys.AI_DIFF_VIEWER)?.toolbar?.updateActionsImmediately()
  }

  override suspend fun handleRegenerate(dataContext: DataContext) {
    val userCode = lastCode ?: error("Regenerate should only be called after initial code generation requested.")
    val request = dataContext.getData(DiffDataKeys.DIFF_REQUEST) as AIDiffRequest
    val messageContent = request.getAiResponseContent() as DocumentContent

    // Puts the earlier text back into the right side so the new applier starts from the same code.
    // Changing the document needs a write action.
    WriteAction.run<RuntimeException> { messageContent.document.setText(userCode) }
    handlePrompt(FormattedString("Try again"), messageContent, request)
  }

  override suspend fun askSpecify(dataContext: DataContext): Pair<String, Int> {
    // A missing viewer cancels the caller through CancellationException.
    val diffViewer = dataContext.getData(DiffDataKeys.DIFF_VIEWER) as FrameDiffTool.DiffViewer? ?: throw CancellationException()

    val prompt = AICodeGenerationPrompt(LLMBundle.message("llm.codeGeneration.specify.hint"))

    val panel = JBUI.Panels.simplePanel(prompt)
      .also { it.border = AIEditorTheme.promptBorder }
    val popup = JBPopupFactory
      .getInstance()
      .createComponentPopupBuilder(panel, prompt)
      .setRequestFocus(true).createPopup()
    // Shifting left by half the popup's preferred width centers it on the top anchor of the
    // viewer.
    popup.show(AnchoredPoint(AnchoredPoint.Anchor.TOP, diffViewer.component, Point(-popup.content.preferredSize.width / 2, 0)))

    val result = CompletableDeferred<String>()
    // Closing the popup without a submission cancels the deferred, so await below throws
    // CancellationException.
    popup.whenDisposed {
      result.cancel()
    }

    prompt.installActions(popup, AIDiffBasedCodeGenerationInteractionAskSpecifyClosure3(result, prompt, popup))

    // Disposing the diff viewer also disposes the popup.
    Disposer.register(diffViewer, popup)

    // The returned offset is always 0.
    return result.await() to 0
  }

  override fun handleCancel(dataContext: DataContext) {
    val diffViewer = dataContext.getData(DiffDataKeys.DIFF_VIEWER) as FrameDiffTool.DiffViewer?
    if (diffViewer != null)
      AIDiffUtil.closeDiffViewer(project, diffViewer)
  }

  /**
   * Hook for progress updates from the applier. It does nothing by default.
   */
  open fun updateProgress(responseApplier: AIResponseApplier) {}

  companion object {
    private const val CODE_GENERATION_TEMPLATE =
      "*Assume a caret is between two code blocks*:\n\n{0}\n\nand\n\n{1}\n\n*Modify the code to accomplish the following task:*\n\n%s\n\n%s"
  }
}
