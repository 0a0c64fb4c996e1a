/*
 * Lists the intention candidates for the element at the caret and shows an indeterminate progress
 * step while the provider runs. The provider's result, which may be null, is returned unchanged.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.ml.llm.core.chat.context.ChatIntentionCandidatesProvider
import com.intellij.model.Pointer
import com.intellij.platform.util.progress.indeterminateStep
import com.intellij.psi.PsiElement
import com.intellij.ml.llm.LLMBundle
import kotlinx.coroutines.CoroutineScope

internal class AbstractChatIntentionWithSelectedIntentionTargetCandidatesClosure(
  private val elementAtCaretPointer: Pointer<PsiElement>,
) : suspend (CoroutineScope) -> List<Pointer<out PsiElement>>? {
  override suspend fun invoke(scope: CoroutineScope): List<Pointer<out PsiElement>>? {
    return indeterminateStep(LLMBundle.message("intentions.ai.progress.selection.step")) {
      ChatIntentionCandidatesProvider.listChatIntentionCandidates(elementAtCaretPointer)
    }
  }
}
