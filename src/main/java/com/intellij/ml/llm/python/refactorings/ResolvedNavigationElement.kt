/*
 * Resolves target, which must implement PsiReference or the cast throws, and returns the resolved
 * element's navigation element, or null.
 */
package com.intellij.ml.llm.python.refactorings

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference

internal class ResolvedNavigationElement(private val target: PsiElement) : () -> PsiElement? {

  override fun invoke(): PsiElement? {
    return (target as PsiReference).resolve()?.navigationElement
  }
}
