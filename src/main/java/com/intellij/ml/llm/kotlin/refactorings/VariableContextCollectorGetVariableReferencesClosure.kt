/*
 * Collects references to one variable into a caller-owned list while a PSI tree walk visits each
 * element.
 */
package com.intellij.ml.llm.kotlin.refactorings

import com.intellij.psi.PsiElement
import com.intellij.psi.search.PsiElementProcessor
import org.jetbrains.kotlin.idea.references.mainReference
import org.jetbrains.kotlin.psi.KtReferenceExpression
import org.jetbrains.kotlin.psi.KtValVarKeywordOwner

/**
 * Finds at most 10 [KtReferenceExpression]s that refer to the given [variable]
 */
internal class VariableContextCollectorGetVariableReferencesClosure<T: PsiElement>(
  private val variable: KtValVarKeywordOwner,
  private val result: MutableList<KtReferenceExpression>,
) : PsiElementProcessor<PsiElement> {
  override fun execute(e: PsiElement): Boolean {
    if (e is KtReferenceExpression && e.mainReference.isReferenceTo(variable)) {
      result.add(e)
    }
    // Returning false once the shared list holds 10 entries stops the walk, and entries already in
    // the list count toward that limit.
    return result.size < 10
  }
}
