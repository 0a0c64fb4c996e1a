/*
 * Matches an element that is listed in the required array of the closest properties owner above
 * it, comparing it with the source PSI of each required entry.
 */
package com.intellij.swagger.core.reference

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwPropertiesOwner
import com.intellij.swagger.core.traverser.SwTreeUtil
import com.intellij.util.ProcessingContext

/** item of the `required` properties list */
internal object SwaggerElementPatternsIsRequiredPropertyItemClosure : (PsiElement, ProcessingContext?) -> Boolean {
  override fun invoke(psiElement: PsiElement, context: ProcessingContext?): Boolean {
    val definition = SwTreeUtil.getParentOfType(psiElement, SwPropertiesOwner::class.java, true) ?: return false
    // An empty required list yields false, and duplicate entries change nothing because any stops
    // at the first hit.
    return definition.requiredProperties.any { it.sourcePsi == psiElement }
  }
}
