/*
 * Matches the element that names a path parameter. The first model element above it must be a
 * parameter, the element must be that parameter's name source, and the parameter must be located
 * in the path.
 */
package com.intellij.swagger.core.reference

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwModelElement
import com.intellij.swagger.core.model.api.SwParameter
import com.intellij.swagger.core.model.api.isInPath
import com.intellij.swagger.core.traverser.SwTreeUtil
import com.intellij.util.ProcessingContext

internal object SwaggerElementPatternsIsPathParameterClosure : (PsiElement, ProcessingContext?) -> Boolean {
  override fun invoke(psiElement: PsiElement, context: ProcessingContext?): Boolean {
    val nearestModelElement = SwTreeUtil
      .getParentOfType(psiElement, SwModelElement::class.java, true) ?: return false

    // If the first model element found is anything but a parameter, the search stops there instead
    // of looking further up.
    val parameter = nearestModelElement as? SwParameter ?: return false
    if (parameter.parameterName.sourcePsi != psiElement) return false
    return parameter.isInPath()
  }
}
