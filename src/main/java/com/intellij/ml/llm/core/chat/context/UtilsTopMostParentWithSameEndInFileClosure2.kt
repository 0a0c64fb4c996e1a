/*
 * True when the element's end offset within its parent equals the parent's text length.
 */
package com.intellij.ml.llm.core.chat.context

import com.intellij.psi.PsiElement

internal object UtilsTopMostParentWithSameEndInFileClosure2 : (PsiElement) -> Boolean {
  override fun invoke(it: PsiElement): Boolean {
    return it.textRangeInParent.endOffset == it.parent.textLength
  }
}
