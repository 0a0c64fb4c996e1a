/*
 * Predicate that accepts an element only when place lies inside that element's use scope.
 */
package com.intellij.ml.llm.kotlin.completion

import com.intellij.psi.PsiElement
import com.intellij.psi.search.PsiSearchScopeUtil

internal class KotlinInlineCompletionContextCollectorStartClosure(private val place: PsiElement) : (PsiElement) -> Boolean {
  override fun invoke(it: PsiElement) = PsiSearchScopeUtil.isInScope(it.useScope, place)
}
