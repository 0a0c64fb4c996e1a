/*
 * Builds a popup listing the candidate PSI elements and hands the user's choice on to a callback.
 * Each row is labelled with the intention's first-line text, trimmed to 100 characters. The popup
 * is anchored at the editor, cannot be moved or resized, and takes focus.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.codeInsight.navigation.PsiTargetNavigator
import com.intellij.codeInsight.unwrap.ScopeHighlighter
import com.intellij.ml.llm.LLMBundle
import com.intellij.model.Pointer
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiElement
import kotlinx.coroutines.CoroutineScope

/**
 * Shows a popup listing the still valid candidates; the hovered one is highlighted
 * and the chosen one is passed on to [onTargetChosen].
 */
internal class AbstractChatIntentionSelectCandidateWithPopupClosure2(
  private val editor: Editor,
  private val project: Project,
  private val candidates: List<Pointer<out PsiElement>>,
  private val intention: AbstractChatIntention,
  private val onTargetChosen: suspend (Pointer<out ChatIntentionTarget>) -> Unit,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Returns before building anything if the editor or project was disposed while the coroutine
    // waited, because the popup needs both.
    if (editor.isDisposed || project.isDisposed) return

    // One highlighter instance is shared by the item-selected callback and the popup listener, so
    // both act on the same highlight.
    val highlighter = ScopeHighlighter(editor)
    // Candidate pointers are dereferenced inside the supplier, and mapNotNull drops any pointer
    // that no longer resolves to an element.
    PsiTargetNavigator { candidates.mapNotNull { it.dereference() } }
      .presentationProvider { element -> TargetPresentation.builder(with(intention) { element.firstLineTrimmedTo(100) }).presentation() }
      .builderConsumer { builder ->
        builder.setMovable(false)
          .setResizable(false)
          .setRequestFocus(true)
          .setItemSelectedCallback(AbstractChatIntentionSelectCandidateWithPopupClosure2x3x1(highlighter))
          .setItemChosenCallback(AbstractChatIntentionSelectCandidateWithPopupClosure2x3x2(project, onTargetChosen))
          .addListener(AbstractChatIntentionSelectCandidateWithPopupClosure2x3x3(highlighter))
      }
      .createPopup(project, LLMBundle.message("editor.popup.editor.psi.element.title"))
      .showInBestPositionFor(editor)
  }
}
