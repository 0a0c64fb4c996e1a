/*
 * Pairs a file with the whole text range as a SelectionTarget; the return type is nullable, but
 * this call always builds one.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

internal object AbstractChatIntentionInvokeIntentionTargetClosure3 : Function2<PsiFile, TextRange, SelectionTarget?> {
  override fun invoke(newFile: PsiFile, newRange: TextRange): SelectionTarget? = SelectionTarget(newFile, newRange)
}
