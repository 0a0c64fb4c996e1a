/*
 * Builds a PsiElementTarget from the element found at the start offset of the given range in the
 * given file.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiUtilBase

internal object AbstractChatIntentionInvokeIntentionTargetClosure2 : Function2<PsiFile, TextRange, PsiElementTarget?> {
  override fun invoke(newFile: PsiFile, newRange: TextRange): PsiElementTarget? {
    // Only startOffset is read, so for a range 10..25 the target uses the element at offset 10 and
    // ignores the end.
    val element = PsiUtilBase.getElementAtOffset(newFile, newRange.startOffset)
    return PsiElementTarget(element)
  }
}
