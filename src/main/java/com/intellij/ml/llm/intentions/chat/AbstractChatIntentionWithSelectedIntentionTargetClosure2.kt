/*
 * Wraps each given PSI element in a new PsiElementTarget on every call.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.psi.PsiElement

internal object AbstractChatIntentionWithSelectedIntentionTargetClosure2 :
  (PsiElement) -> PsiElementTarget {
  override fun invoke(element: PsiElement): PsiElementTarget = PsiElementTarget(element)
}
