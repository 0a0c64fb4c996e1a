/*
 * Matches the element that holds a media type's mime-type key, which requires two things: the
 * element's model element is a media type, and the element is the reference holder substituted for
 * that media type's source PSI.
 */
package com.intellij.swagger.core.reference

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwMediaType
import com.intellij.swagger.core.refactoring.substituteReferenceHolder
import com.intellij.util.ProcessingContext

/** mime-type in a source of media type */
internal object SwaggerElementPatternsIsMimeTypeInKeyClosure : (PsiElement, ProcessingContext?) -> Boolean {
  override fun invoke(psiElement: PsiElement, context: ProcessingContext?): Boolean {
    val mediaType: SwMediaType = SwElementProvider.getModelElement(psiElement) as? SwMediaType
                                 ?: return false
    // A null sourcePsi leaves mediaTypeKey null, which never equals the non-null element, so the
    // check returns false.
    val mediaTypeKey = mediaType.sourcePsi?.substituteReferenceHolder()
    return mediaTypeKey == psiElement
  }
}
