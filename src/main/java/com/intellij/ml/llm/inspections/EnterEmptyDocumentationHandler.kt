/*
 * Adds a one-time inlay to an empty documentation comment when Enter is pressed in it, and keeps
 * that inlay in step with the generation it can start. preprocessEnter checks the comment against
 * the language's documentation support, builds the presentation with its buttons and shared quick
 * fix, and wires listeners and a debounced state flow to it. postProcessEnter runs after the
 * newline is in, finds the same inlay again by the comment's start offset and watches the
 * document. Both steps depend on findEmptyDocumentation and findSuggestionInlays agreeing on the
 * comment and inlay position.
 */
package com.intellij.ml.llm.inspections

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate.Result
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegateAdapter
import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.LLMOnHoverButton
import com.intellij.ml.llm.LLMSuggestGenerationPresentation
import com.intellij.ml.llm.LLMTextPresentation
import com.intellij.ml.llm.LLMTextWithIconPresentation
import com.intellij.ml.llm.MLLlmIcons
import com.intellij.ml.llm.core.LLMDocumentationSupportBean
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.ml.llm.core.grazieAPI.LLMCoroutineScope
import com.intellij.ml.llm.intentions.editor.WriteDocumentationInvokeState
import com.intellij.ml.llm.intentions.editor.WriteDocumentationQuickFix
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.editor.impl.InlayModelImpl
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.startOffset
import com.intellij.ui.AnimatedIcon
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

/**
 * Enter in an empty documentation comment offers to write the documentation: an inlay on the comment's first line
 * starts [com.intellij.ml.llm.intentions.editor.WriteDocumentationIntention], whose progress then shows in the same inlay.
 */
class EnterEmptyDocumentationHandler : EnterHandlerDelegateAdapter() {
  /**
   * Debounce window in milliseconds for the presentation's state flow: the collector sees a state
   * only after it has stayed unchanged for 10 seconds.
   */
  private val UI_FLOW_TIMEOUT = 10000L

  override fun preprocessEnter(file: PsiFile,
                               editor: Editor,
                               caretOffset: Ref<Int>,
                               caretAdvance: Ref<Int>,
                               dataContext: DataContext,
                               originalHandler: EditorActionHandler?): Result {
    // Only the concrete inlay model supports the after-line-end lookup and insertion used below.
    if (editor.inlayModel !is InlayModelImpl) {
      return Result.Continue
    }
    // The caret offset here is still the one before Enter inserts its line break.
    val comment = findEmptyDocumentation(file, caretOffset.get()) ?: return Result.Continue

    // The inlay sits where the documentation starts, where the generation looks for an inlay to show its progress in.
    val llmInlays = findSuggestionInlays(editor, comment)
    // A suggestion inlay is already shown for this comment: repaint it instead of adding another
    if (llmInlays.isNotEmpty()) {
      llmInlays.forEach {
        if (it.isValid) it.repaint()
      }
      return Result.Continue
    }

    // Starts in SUGGESTION, so the first value the debounced collector can see is that state.
    val uiStateFlow = MutableStateFlow(LLMSuggestGenerationPresentation.State.SUGGESTION)
    // One quick fix instance is shared by the click listener and the streaming-started listener,
    // and it records INLAY_BUTTON as where the generation started.
    val quickfix = WriteDocumentationQuickFix(null, WriteDocumentationInvokeState.INLAY_BUTTON)
    val suggestButtonPresentation = getSuggestInlayPresentation(editor, file, quickfix)
    // The inlay goes after the end of the comment's first line; a null result means the model
    // refused it, and then no listeners are set up.
    val inlay = editor.inlayModel.addAfterLineEndElement(comment.startOffset, true, PresentationRenderer(suggestButtonPresentation))
    if (inlay != null) {
      suggestButtonPresentation.addPresentationChangedListener(EnterEmptyDocumentationHandlerPreprocessEnterRepaintOnChangeClosure2x1(inlay))
      // Without a project there is no coroutine scope, so neither the state collection nor the
      // dispose and state listeners are added.
      editor.project?.let { project ->
        val updateStateJob = LLMCoroutineScope.getScope(project).launch {
          uiStateFlow.debounce(UI_FLOW_TIMEOUT)
            .collect(EnterEmptyDocumentationHandlerCollectUIStateFlowClosure3<Unit>(uiStateFlow, suggestButtonPresentation, file, quickfix))
        }
        suggestButtonPresentation.addDisposeListener(EnterEmptyDocumentationHandlerPreprocessEnterDisposeInlayActionClosure2x1x1(updateStateJob, inlay))
        suggestButtonPresentation.addStateChangedListener(EnterEmptyDocumentationHandlerPreprocessEnterClosure2x1x1(uiStateFlow))
      }
      // The inlay is the parent disposable, so this listener is removed together with the inlay.
      EditorFactory.getInstance().addEditorFactoryListener(EnterEmptyDocumentationHandlerPreprocessEnterClosure2x2(inlay), inlay)
    }

    // Enter then goes on as usual; the inlay does not change where the line break goes.
    return super.preprocessEnter(file, editor, caretOffset, caretAdvance, dataContext, originalHandler)
  }

  /**
   * By now the line break is in the document, so the comment is found again from the new caret
   * position inside it.
   */
  override fun postProcessEnter(file: PsiFile, editor: Editor, dataContext: DataContext): Result {
    if (editor.inlayModel !is InlayModelImpl) {
      return Result.Continue
    }
    val comment = findEmptyDocumentation(file, editor.caretModel.offset) ?: return Result.Continue
    val inlay = findSuggestionInlays(editor, comment).firstOrNull() ?: return Result.Continue
    // Each safe cast ends the handling quietly when the inlay's renderer or presentation has
    // another type.
    val suggestButtonPresentation = (inlay.renderer as? PresentationRenderer)?.presentation as? LLMSuggestGenerationPresentation ?: return Result.Continue
    // Typing into the comment removes the offer, unless the generation is already running.
    if (inlay.isValid) {
      // The range marker follows the comment's range as the text shifts, and the listener is
      // removed along with the inlay.
      editor.document.addDocumentListener(
        EnterEmptyDocumentationHandlerPostProcessEnterClosure1x1(editor.document.createRangeMarker(comment.textRange), suggestButtonPresentation, inlay), inlay)
    }
    return super.postProcessEnter(file, editor, dataContext)
  }

  /**
   * The comment at [offset] when it is the documentation of a declaration that the language's documentation support knows
   * and holds nothing but the support's empty documentation (compared without whitespace).
   */
  private fun findEmptyDocumentation(file: PsiFile, offset: Int): PsiComment? {
    // With strict set to false, a leaf that is itself a comment counts; a null leaf gives null.
    val comment = PsiTreeUtil.getParentOfType(file.findElementAt(offset), PsiComment::class.java, false) ?: return null
    val support = LLMDocumentationSupportBean.forLanguage(comment.language) ?: return null
    val emptyDocumentation = support.emptyDocumentation ?: return null
    if (comment.text.filterNot { it.isWhitespace() } != emptyDocumentation.filterNot { it.isWhitespace() }) return null
    // An empty comment that documents no target gets no offer.
    return if (support.findNearestDocumentationTarget(comment) != null) comment else null
  }

  /**
   * A zero-width range at the comment's start picks up only the inlays anchored there, and only
   * those showing this handler's presentation.
   */
  private fun findSuggestionInlays(editor: Editor, comment: PsiComment) =
    editor.inlayModel.getAfterLineEndElementsInRange(comment.startOffset, comment.startOffset)
      .filter { (it.renderer as? PresentationRenderer)?.presentation is LLMSuggestGenerationPresentation }

  private fun getSuggestInlayPresentation(editor: Editor, file: PsiFile, quickfix: WriteDocumentationQuickFix): LLMSuggestGenerationPresentation {
    val processingText = LLMBundle.message("inlay.generation.processing")
    val suggestionText = LLMBundle.message("inlay.documentation.generation.suggestion")
    val activateSuggestionText = LLMBundle.message("inlay.documentation.generation.suggestion.activation")
    val icon = MLLlmIcons.AiAssistantColored
    // Both the suggestion and the activation button share this listener, so either one starts the
    // same quick fix.
    val suggestClickListener = EnterEmptyDocumentationHandlerGetSuggestInlayPresentationSuggestClickListenerClosure(editor, file, quickfix)
    val suggestButton = LLMOnHoverButton(
      LLMTextWithIconPresentation(editor, LLMTextPresentation(editor, suggestionText, false), icon),
      LLMTextWithIconPresentation(editor, LLMTextPresentation(editor, suggestionText, true), icon),
      suggestClickListener
    )
    // Without an active assistant the inlay first offers activation; it turns into the suggestion once signed in.
    val activateButton = if (AIAssistantUIUtil.isAssistantActive(editor.project))
      // With no activation button, the presentation shows the suggestion button from the start.
      null
    else LLMOnHoverButton(
      LLMTextWithIconPresentation(editor, LLMTextPresentation(editor, activateSuggestionText, false), icon),
      LLMTextWithIconPresentation(editor, LLMTextPresentation(editor, activateSuggestionText, true), icon),
      suggestClickListener
    )
    // The buttons are passed in the order suggestion, activation (possibly null), then processing;
    // the processing button has an animated icon and no click listener.
    val suggestPresentation = LLMSuggestGenerationPresentation(
      editor,
      suggestButton,
      activateButton,
      LLMOnHoverButton(LLMTextWithIconPresentation(editor, LLMTextPresentation(editor, processingText, false), AnimatedIcon.Default()))
    )
    if (activateButton != null) {
      // The returned handle is cancelled on disposal, so the wait for activation does not outlive
      // the presentation.
      val waitForActivation = EnterEmptyDocumentationHandlerGetSuggestInlayPresentationClosure(editor, suggestPresentation)(suggestPresentation)
      suggestPresentation.addDisposeListener { waitForActivation?.cancel() }
    }
    // The suggestion inlay goes once the documentation starts streaming.
    quickfix.addOnStreamingStartedListener(EnterEmptyDocumentationHandlerGetSuggestInlayPresentationClosure2(suggestPresentation))
    return suggestPresentation
  }
}
