/*
 * Groups variable usages by their nearest enclosing Kotlin function.
 */
package com.intellij.ml.llm.kotlin.refactorings

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.psi.KtFunction

internal class VariableContextCollectorCreateContextPromptGroupedUsagesClosure(
  private val usages: List<PsiElement>
) : () -> Map<KtFunction?, List<PsiElement>> {
  override fun invoke(): Map<KtFunction?, List<PsiElement>> {
    // Usages outside any function share the null key, and each group keeps the input order.
    return usages.groupBy { PsiTreeUtil.getParentOfType(it, KtFunction::class.java) }
  }
}
