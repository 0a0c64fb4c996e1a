/*
 * Runs as a suspending block that turns a pointer to the intention target into pointers to
 * candidate PSI elements; the coroutine scope it receives is not used.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.context.ChatIntentionCandidatesProvider
import com.intellij.model.Pointer
import com.intellij.platform.util.progress.indeterminateStep
import com.intellij.psi.PsiElement
import kotlinx.coroutines.CoroutineScope

// Lists the context element candidates for the intention target as an indeterminate progress step
internal class AbstractChatIntentionChooseElementAndPerformChatActionCandidatesClosure(
  private val intentionTarget: Pointer<out ChatIntentionTarget>,
) : suspend (CoroutineScope) -> List<Pointer<out PsiElement>> {
  override suspend fun invoke(scope: CoroutineScope): List<Pointer<out PsiElement>> {
    // The progress step only labels the work; the result is whatever the provider returns inside
    // it.
    return indeterminateStep(LLMBundle.message("intentions.ai.progress.selection.step")) {
      // A delegating pointer keeps the caret-element lookup lazy, so the intention target is
      // dereferenced only when the provider resolves it.
      val elementAtCaretPointer = Pointer.delegatingPointer(intentionTarget, AbstractChatIntentionChooseElementAndPerformChatActionCandidatesElementAtCaretPointerClosure1x1x1)
      ChatIntentionCandidatesProvider.listChatIntentionCandidates(elementAtCaretPointer)
    }
  }
}
