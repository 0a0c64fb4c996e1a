/*
 * Supplies chat intention candidates for the element at the caret. It runs a closure object under
 * a read action and returns that action's list of element pointers, which may be null.
 */
package com.intellij.ruby.llm.context

import com.intellij.ml.llm.core.chat.context.ChatIntentionCandidatesProvider
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.psi.PsiElement

class RubyChatIntentionCandidatesProvider : ChatIntentionCandidatesProvider {
  override suspend fun listChatIntentionCandidates(elementAtCaret: Pointer<PsiElement>): List<Pointer<PsiElement>>? {
    return readAction(RubyChatIntentionCandidatesProviderListChatIntentionCandidatesClosure2(elementAtCaret))
  }
}
