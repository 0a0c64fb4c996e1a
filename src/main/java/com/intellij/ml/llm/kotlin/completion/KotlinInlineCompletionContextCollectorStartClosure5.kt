/*
 * Filters PSI elements for context collection by function body ownership and then by use scope, so
 * unrelated function bodies are left out while other elements are kept when visible from place.
 */
package com.intellij.ml.llm.kotlin.completion

import com.intellij.psi.PsiElement
import com.intellij.psi.search.PsiSearchScopeUtil
import org.jetbrains.kotlin.psi.KtBlockExpression
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtNamedFunction

internal class KotlinInlineCompletionContextCollectorStartClosure5(
  private val currentMethod: KtFunction,
  private val nameAndScore: List<KtNamedFunction>,
  private val place: PsiElement
) : (PsiElement) -> Boolean {
  override fun invoke(it: PsiElement): Boolean {
    // only bodies of the current method and of the selected functions are accepted
    if (it is KtBlockExpression && it.parent != currentMethod && !nameAndScore.contains(it.parent)) {
      return false
    }
    return PsiSearchScopeUtil.isInScope(it.useScope, place)
  }
}
