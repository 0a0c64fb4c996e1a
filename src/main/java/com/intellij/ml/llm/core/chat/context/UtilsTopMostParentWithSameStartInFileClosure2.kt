/*
 * True when the element begins at offset zero within its parent's text.
 */
package com.intellij.ml.llm.core.chat.context

import com.intellij.psi.PsiElement

internal object UtilsTopMostParentWithSameStartInFileClosure2 : (PsiElement) -> Boolean {
  override fun invoke(it: PsiElement): Boolean {
    return it.startOffsetInParent == 0
  }
}
