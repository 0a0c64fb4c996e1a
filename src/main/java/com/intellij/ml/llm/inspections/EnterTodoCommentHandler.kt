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
import com.intellij.ml.llm.core.LLMCodeCompletionUnderCommentSupportBean
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.ml.llm.core.grazieAPI.LLMCoroutineScope
import com.intellij.ml.llm.intentions.internal.editor.CodeCompletionUnderCommentIntention
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiFile
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import com.intellij.openapi.editor.impl.InlayModelImpl
import com.intellij.ui.AnimatedIcon
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

class EnterTodoCommentHandler : EnterHandlerDelegateAdapter() {
  /**
   * Debounce delay in milliseconds for UI state updates: a state is passed on only after 10
   * seconds with no newer state.
   */
  private val UI_FLOW_TIMEOUT = 10000L

  override fun preprocessEnter(file: PsiFile,
                               editor: Editor,
                               caretOffset: Ref<Int>,
                               caretAdvance: Ref<Int>,
                               dataContext: DataContext,
                               originalHandler: EditorActionHandler?): Result {
    // Both Enter hooks act only when the internal registry flag is on and the editor's inlay model
    // is InlayModelImpl; otherwise Enter proceeds unchanged.
    if (!Registry.`is`("llm.is.internal")) return Result.Continue
    if (editor.inlayModel !is InlayModelImpl) {
      return Result.Continue
    }

    val offset = caretOffset.get()

    // The sibling just before the element at the caret is the candidate comment. If there is no
    // element or no previous sibling, nothing is done.
    val comment = file.findElementAt(offset)?.prevSibling ?: return Result.Continue
    if (LLMCodeCompletionUnderCommentSupportBean.forLanguage(comment.language) == null) return Result.Continue

    if (comment is PsiComment && " TODO: " in comment.text) {
      // The query spans the whole comment, which picks up inlays anchored at the comment end,
      // so a second Enter finds the one added below.
      val existingInlays = editor.inlayModel.getAfterLineEndElementsInRange(comment.startOffset, comment.endOffset)
      val llmInlays = existingInlays
        .filter { it.renderer is PresentationRenderer }
        .filter { (it.renderer as PresentationRenderer).presentation is LLMSuggestGenerationPresentation }

      // A suggestion inlay is already shown for this comment
      if (llmInlays.isNotEmpty()) {
        llmInlays.forEach {
          // Only inlays that are still valid are repainted.
          if (it.isValid) it.repaint()
        }
        return Result.Continue
      }

      // The flow starts in SUGGESTION and is shared between the state-changed listener and the
      // collecting coroutine.
      val uiStateFlow = MutableStateFlow(LLMSuggestGenerationPresentation.State.SUGGESTION)
      val suggestButtonPresentation = getSuggestInlayPresentation(editor, comment)
      // The inlay is anchored at the comment end with relatesToPrecedingText set to true, so it
      // stays with the comment's text when the newline is inserted after it.
      val inlay = editor.inlayModel.addAfterLineEndElement(comment.endOffset, true, PresentationRenderer(suggestButtonPresentation))
      // addAfterLineEndElement may return null, in which case no listener or coroutine is set up.
      if (inlay != null) {
        val repaintOnChange = EnterTodoCommentHandlerPreprocessEnterRepaintOnChangeClosure2x1(inlay)
        suggestButtonPresentation.addPresentationChangedListener(repaintOnChange)
        // Without a project, only the repaint listener and the editor factory listener are
        // attached: no coroutine, dispose listener or state listener.
        editor.project?.let { project ->
          val scope = LLMCoroutineScope.getScope(project)
          val updateStateJob = scope.launch {
            collectUIStateFlow(uiStateFlow, suggestButtonPresentation, comment)
          }
          // The dispose listener receives the launched job together with the inlay.
          val disposeInlayAction = EnterTodoCommentHandlerPreprocessEnterDisposeInlayActionClosure2x1x1(updateStateJob, inlay)
          suggestButtonPresentation.addDisposeListener(disposeInlayAction)
          suggestButtonPresentation.addStateChangedListener(EnterTodoCommentHandlerPreprocessEnterClosure2x1x1(uiStateFlow))
        }
        // The inlay is the parent disposable here, so this listener is removed when the inlay is
        // disposed.
        EditorFactory.getInstance().addEditorFactoryListener(EnterTodoCommentHandlerPreprocessEnterClosure2x2(inlay), inlay)
      }
    }

    return super.preprocessEnter(file, editor, caretOffset, caretAdvance, dataContext, originalHandler)
  }

  override fun postProcessEnter(file: PsiFile, editor: Editor, dataContext: DataContext): Result {
    if (!Registry.`is`("llm.is.internal")) return Result.Continue
    if (editor.inlayModel !is InlayModelImpl) {
      return Result.Continue
    }
    // After the newline, the caret's current offset is read, not the caretOffset ref.
    val offset = editor.caretModel.offset

    val comment = file.findElementAt(offset)?.prevSibling ?: return Result.Continue
    if (comment is PsiComment && " TODO: " in comment.text) {
      val existingInlays = editor.inlayModel.getAfterLineEndElementsInRange(comment.startOffset, comment.endOffset)
      val llmInlays = existingInlays
        .filter { it.renderer is PresentationRenderer }
        .filter { (it.renderer as PresentationRenderer).presentation is LLMSuggestGenerationPresentation }

      // Proceeds only when preprocessEnter has already attached a suggestion inlay to this
      // comment.
      if (llmInlays.isEmpty()) return Result.Continue

      // The range marker follows the comment's range through later document edits.
      val rangeMarker = editor.document.createRangeMarker(comment.textRange)

      // If several suggestion inlays match, only the first one is used.
      val inlay = llmInlays.first()
      val suggestButtonPresentation = (inlay.renderer as? PresentationRenderer)?.presentation as? LLMSuggestGenerationPresentation ?: return Result.Continue
      if (inlay.isValid) {
        // The document listener uses the inlay as its parent disposable, so it is dropped together
        // with the inlay.
        editor.document.addDocumentListener(
          EnterTodoCommentHandlerPostProcessEnterClosure1x1(rangeMarker, suggestButtonPresentation, inlay), inlay)
      }
    }

    return super.postProcessEnter(file, editor, dataContext)
  }

  // Pushes debounced UI state changes to the suggestion presentation
  private suspend fun collectUIStateFlow(uiStateFlow: MutableStateFlow<LLMSuggestGenerationPresentation.State>,
                                         suggestButtonPresentation: LLMSuggestGenerationPresentation,
                                         comment: PsiComment) {
    // debounce drops states replaced within UI_FLOW_TIMEOUT. For example, if SUGGESTION is
    // followed by a new state 2 s later, only the new state reaches the collector, 10 s after it
    // arrived.
    uiStateFlow.debounce(UI_FLOW_TIMEOUT)
      .collect(EnterTodoCommentHandlerCollectUIStateFlowClosure2(uiStateFlow, suggestButtonPresentation, comment))
  }

  /**
   * Builds a presentation from a suggest button, an activation button and a processing button with
   * an animated icon. Each hover button pairs two text-with-icon variants that differ only in
   * LLMTextPresentation's boolean flag.
   */
  private fun getSuggestInlayPresentation(editor: Editor, comment: PsiComment): LLMSuggestGenerationPresentation {
    val processingText = LLMBundle.message("inlay.generation.processing")
    val processingIcon = AnimatedIcon.Default()
    val suggestionText = LLMBundle.message("inlay.documentation.generation.suggestion")
    val activateSuggestionText = LLMBundle.message("inlay.documentation.generation.suggestion.activation")

    val icon = MLLlmIcons.AiAssistantColored
    val suggestionIcon = icon
    val intention = CodeCompletionUnderCommentIntention()
    // The suggest and activation buttons share this one click listener, which wraps a fresh
    // intention for this comment.
    val suggestClickListener = EnterTodoCommentHandlerGetSuggestInlayPresentationSuggestClickListenerClosure(editor, intention, comment)
    val suggestButton = LLMOnHoverButton(
      LLMTextWithIconPresentation(editor, LLMTextPresentation(editor, suggestionText, false), suggestionIcon),
      LLMTextWithIconPresentation(editor, LLMTextPresentation(editor, suggestionText, true), suggestionIcon),
      suggestClickListener
    )
    // The activation button is created only when the assistant is not active in the editor's
    // project; otherwise null is passed.
    val activateButton = if (AIAssistantUIUtil.isAssistantActive(editor.project))
      null
    else LLMOnHoverButton(
      LLMTextWithIconPresentation(editor, LLMTextPresentation(editor, activateSuggestionText, false), suggestionIcon),
      LLMTextWithIconPresentation(editor, LLMTextPresentation(editor, activateSuggestionText, true), suggestionIcon),
      suggestClickListener
    )
    val suggestPresentation = LLMSuggestGenerationPresentation(
      editor,
      suggestButton,
      activateButton,
      LLMOnHoverButton(LLMTextWithIconPresentation(editor, LLMTextPresentation(editor, processingText, false), processingIcon))
    )

    // The streaming-started listener receives the finished presentation, so the presentation must
    // be built before this registration.
    intention.addOnStreamingStartedListener(EnterTodoCommentHandlerGetSuggestInlayPresentationClosure(suggestPresentation))

    return suggestPresentation
  }
}
