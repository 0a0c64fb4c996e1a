/*
 * A predicate that is true only for PsiComment elements and false for all other elements.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement

internal object AbstractChatIntentionFirstLineTrimmedToTextWithoutCommentsAndDocsClosure : Function1<PsiElement, Boolean> {
  override fun invoke(element: PsiElement): Boolean {
    return element is PsiComment
  }
}
