/*
 * Resolves a Kotlin reference to its target's navigation element, giving null when resolution
 * fails.
 */
package com.intellij.ml.llm.kotlin.refactorings

import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.idea.references.mainReference
import org.jetbrains.kotlin.psi.KtReferenceExpression

internal class KotlinNameSuggestionContextProviderIsNameAlreadyUsedResolvedElementClosure(private val element: PsiElement) : () -> PsiElement? {
  override fun invoke(): PsiElement? {
    // Callers must pass a KtReferenceExpression, or the unchecked cast throws.
    return (element as KtReferenceExpression).mainReference.resolve()?.navigationElement
  }
}
