/*
 * Places a clickable lens, anchored to the right, where the language's LLMDocumentationSupportBean
 * reports documentation targets, and starts WriteDocumentationQuickFix when one is clicked.
 * computeCodeVision gets range pairs inside a read action: the first range is the target and the
 * second is the lens anchor. A pair is dropped when the user is not authenticated, when no PSI
 * element exists at the target start, or when an LLM state inlay already covers the anchor. Each
 * lens keeps its target range for handleClick.
 */
package com.intellij.ml.llm

import com.intellij.codeInsight.codeVision.CodeVisionAnchorKind
import com.intellij.codeInsight.codeVision.CodeVisionEntry
import com.intellij.codeInsight.codeVision.CodeVisionProvider
import com.intellij.codeInsight.codeVision.CodeVisionRelativeOrdering
import com.intellij.codeInsight.codeVision.CodeVisionState
import com.intellij.codeInsight.codeVision.ui.model.TextCodeVisionEntry
import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.ml.llm.core.LLMDocumentationSupportBean
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.ml.llm.core.grazieAPI.isAuthenticated
import com.intellij.ml.llm.intentions.editor.WriteDocumentationInvokeState
import com.intellij.ml.llm.intentions.editor.WriteDocumentationQuickFix
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager

@Suppress("UnstableApiUsage")
class LLMDocumentationCodeVisionProvider : CodeVisionProvider<Unit> {
  override val name: String
    get() = LLMBundle.message("code.vision.docgen.name")

  override val relativeOrderings: List<CodeVisionRelativeOrdering>
    get() = emptyList()

  override val defaultAnchor: CodeVisionAnchorKind
    get() = CodeVisionAnchorKind.Right

  override val id: String
    get() = ID

  override val groupId: String
    get() = LLMCodeVisionGroupSettingProvider.GROUP_ID

  /**
   * The nearest target is looked up again from the stored start offset, so edits made since the
   * lens was computed resolve to the current target. If any lookup fails, the click does nothing.
   */
  override fun handleClick(editor: Editor, textRange: TextRange, entry: CodeVisionEntry) {
    val project = editor.project ?: return
    val file = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return
    val entry = entry as? DocGenCodeVisionEntry ?: return
    val range = entry.targetRange
    val docSupport = LLMDocumentationSupportBean.forLanguage(file.language) ?: return
    val docTarget = docSupport.findNearestDocumentationTargetForOffset(file, range.startOffset) ?: return
    val quickFix = WriteDocumentationQuickFix(null, WriteDocumentationInvokeState.INLAY_BUTTON)
    quickFix.prepareAndTransformNamedElement(editor, docTarget)
  }

  override fun precomputeOnUiThread(editor: Editor) {
  }

  private fun computeRanges(editor: Editor): List<Pair<TextRange, TextRange>> {
    // With no authentication no lenses are produced, so computeCodeVision reports a ready but
    // empty state.
    if (!isAuthenticated(GrazieJbaAuthService.instance)) return emptyList()
    val project = editor.project ?: return emptyList()
    val file = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return emptyList()
    val language = file.language
    val docSupport = LLMDocumentationSupportBean.forLanguage(language) ?: return emptyList()
    return docSupport.computeTargetRangesForEditor(editor).filter {
      // findElementAt returns null when no PSI element exists at that offset, and such targets are
      // skipped.
      val doesNotContainError = file.findElementAt(it.first.startOffset) != null
      doesNotContainError && doesNotOverlapsWithInlay(editor, it.second)
    }
  }

  private fun doesNotOverlapsWithInlay(editor: Editor, textRange: TextRange): Boolean {
    // Only after-line-end inlays whose presentation is an LLMStatePresentation count, so unrelated
    // inlays in the range do not hide the lens.
    val existingLLMInlays = editor.inlayModel.getAfterLineEndElementsInRange(textRange.startOffset, textRange.endOffset).filter {
      it.renderer is PresentationRenderer && (it.renderer as PresentationRenderer).presentation is LLMStatePresentation<*>
    }
    return existingLLMInlays.isEmpty()
  }

  override fun computeCodeVision(editor: Editor, uiData: Unit): CodeVisionState {
    // PSI and the inlay model are read during computation, so it all runs inside a read action.
    return runReadAction {
      val lenses = ArrayList<Pair<TextRange, CodeVisionEntry>>()
      computeRanges(editor).forEach { range ->
        lenses.add(range.second to DocGenCodeVisionEntry(range.first))
      }
      CodeVisionState.Ready(lenses)
    }
  }

  companion object {
    const val ID = "LLMDocumentationCodeVisionProvider"
  }

  /**
   * Declared as an inner class so it can pass the provider's id. Its label reuses the provider
   * name, and handleClick reads targetRange back.
   */
  private inner class DocGenCodeVisionEntry(val targetRange: TextRange) : TextCodeVisionEntry(
    LLMBundle.message("code.vision.docgen.name"),
    id,
    MLLlmIcons.AiAssistant
  )
}
