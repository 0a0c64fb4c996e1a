/*
 * Matches the element that is the mime-type value of a content-type model element by comparing it
 * with the source PSI of the content type's typeValue.
 */
package com.intellij.swagger.core.reference

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwContentType
import com.intellij.util.ProcessingContext

/** mime-type in a value of `content-type` */
internal object SwaggerElementPatternsIsMimeTypeInValueClosure : (PsiElement, ProcessingContext?) -> Boolean {
  override fun invoke(psiElement: PsiElement, context: ProcessingContext?): Boolean {
    val contentType: SwContentType = SwElementProvider.getModelElement(psiElement) as? SwContentType
                                 ?: return false
    // If either typeValue or its sourcePsi is null the result is null, which never equals the
    // non-null element.
    val mimeTypeValue = contentType.typeValue?.sourcePsi
    return mimeTypeValue == psiElement
  }
}
