/*
 * Supplies documentation targets for TypeScript reference expressions. documentationTargets
 * resolves the reference with all of its resolve results and wraps each resolved element as a
 * target, and documentationTarget takes the first of those.
 */
package com.intellij.lang.typescript.documentation

import com.intellij.lang.documentation.psi.createPsiDocumentationTarget
import com.intellij.lang.javascript.JSTargetElementEvaluator
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.PsiDocumentationTargetProvider
import com.intellij.psi.PsiElement

internal class TypeScriptDocumentationTargetProvider : PsiDocumentationTargetProvider {
  override fun documentationTargets(element: PsiElement, originalElement: PsiElement?): List<DocumentationTarget> =
    if (element is JSReferenceExpression) {
      // Results with no element are dropped, so a reference with several results yields one target
      // per resolved element, and an unresolved one yields an empty list.
      JSTargetElementEvaluator.resolveReferenceExpressionWithAllResolveResults(
        element).mapNotNull { result -> result.element?.let { createPsiDocumentationTarget(it, originalElement) } }
    }
    else emptyList()

  override fun documentationTarget(element: PsiElement, originalElement: PsiElement?): DocumentationTarget? {
    // Null when the element is not a reference expression or nothing resolves.
    return documentationTargets(element, originalElement).firstOrNull()
  }
}
