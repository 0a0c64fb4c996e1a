package com.intellij.ml.llm.go.context

import com.goide.vgo.mod.VgoLanguage
import com.intellij.ml.llm.core.chat.context.ChatIntentionCandidatesProvider
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.util.parents
import com.intellij.util.containers.sequenceOfNotNull

class VgoChatIntentionCandidatesProvider : ChatIntentionCandidatesProvider {
  override suspend fun listChatIntentionCandidates(elementAtCaret: Pointer<PsiElement>): List<Pointer<PsiElement>>? = readAction {
    // Null when the pointer no longer resolves, and likewise for any file that is not go.mod.
    val element = elementAtCaret.dereference() ?: return@readAction null

    if (element.language !is VgoLanguage)
      return@readAction null

    val manager = SmartPointerManager.getInstance(element.project)

    val possibleCandidates = element.parents(withSelf = true).filter { it.canBeSelectedForAIAction() }

    val topLevelCandidate = possibleCandidates.lastOrNull()

    // Pairs each candidate with its next selectable ancestor and drops the child when that parent
    // should be preferred; the topmost candidate has no pair, so it is appended separately.
    val filteredCandidatesBelowTopLevel = possibleCandidates.zipWithNext()
      .filterNot { (_, parent) -> parent.shouldBePreferedOverChild() }
      .map { (candidate, _) -> candidate }

    val candidates = (filteredCandidatesBelowTopLevel + sequenceOfNotNull(topLevelCandidate))

    // Ordered innermost first; an empty list becomes null.
    candidates.map { manager.createSmartPsiElementPointer(it) }.toList().takeIf { it.isNotEmpty() }
  }
}
