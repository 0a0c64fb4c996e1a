package com.intellij.ml.llm.java.completion

import com.intellij.psi.PsiCodeBlock
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.PsiSearchScopeUtil

internal class JavaInlineCompletionContextCollectorStartClosure6(private val currentMethod: PsiMethod,
                                                                private val otherMethodToShow: List<PsiMethod>,
                                                                private val place: PsiElement) : (PsiElement) -> Boolean {
  /**
   * Keeps an element only when its use scope covers place; code blocks also have to belong to the
   * current method or a shown method.
   */
  override fun invoke(element: PsiElement): Boolean {
    // Code blocks are only kept when they belong to the current method or to one of the shown methods
    if (element is PsiCodeBlock) {
      if (element.parent != currentMethod) {
        if (!otherMethodToShow.contains(element.parent)) {
          return false
        }
      }
    }
    // Elements that are not code blocks are decided by scope alone.
    return PsiSearchScopeUtil.isInScope(element.useScope, place)
  }
}
