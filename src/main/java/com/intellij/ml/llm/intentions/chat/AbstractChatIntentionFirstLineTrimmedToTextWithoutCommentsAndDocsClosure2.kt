/*
 * Maps any PSI element to its text, unchanged, as a CharSequence.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.psi.PsiElement

internal object AbstractChatIntentionFirstLineTrimmedToTextWithoutCommentsAndDocsClosure2 : Function1<PsiElement, CharSequence> {
  override fun invoke(element: PsiElement): CharSequence {
    return element.text
  }
}
