package com.intellij.swagger.core.reference

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwModelElement
import com.intellij.swagger.core.model.api.SwParameter
import com.intellij.swagger.core.model.api.isInQuery
import com.intellij.swagger.core.traverser.SwTreeUtil
import com.intellij.util.ProcessingContext

/**
 * Applies the same test as the path parameter check but for query parameters, and on a match it
 * also records the parameter in the processing context under PARAMETER_KEY.
 */
internal object SwaggerElementPatternsIsQueryParameterClosure : (PsiElement, ProcessingContext?) -> Boolean {
  override fun invoke(psiElement: PsiElement, context: ProcessingContext?): Boolean {
    val nearestModelElement = SwTreeUtil
      .getParentOfType(psiElement, SwModelElement::class.java, true) ?: return false

    val parameter = nearestModelElement as? SwParameter ?: return false
    if (parameter.parameterName.sourcePsi != psiElement) return false
    if (!parameter.isInQuery()) return false

    // The context is nullable; with a null context the match still succeeds but nothing is stored.
    context?.put(PARAMETER_KEY, parameter)
    return true
  }
}
