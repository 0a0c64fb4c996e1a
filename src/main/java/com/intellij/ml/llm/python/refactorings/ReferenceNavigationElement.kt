/*
 * Resolves target, which must be a PyReferenceExpression or the cast throws, and returns the
 * resolved element's navigation element, or null when it does not resolve.
 */
package com.intellij.ml.llm.python.refactorings

import com.intellij.psi.PsiElement
import com.jetbrains.python.psi.PyReferenceExpression

internal class ReferenceNavigationElement(private val target: PsiElement) : () -> PsiElement? {

  override fun invoke(): PsiElement? {
    val resolve = (target as PyReferenceExpression).reference.resolve()
    return resolve?.navigationElement
  }
}
