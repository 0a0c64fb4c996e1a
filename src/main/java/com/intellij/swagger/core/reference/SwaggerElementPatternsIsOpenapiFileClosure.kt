/*
 * Accepts an element only when the file it belongs to is detected as a Swagger or OpenAPI-like
 * specification.
 */
package com.intellij.swagger.core.reference

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.detectIsSwaggerLikeSpecificationFile
import com.intellij.util.ProcessingContext

internal object SwaggerElementPatternsIsOpenapiFileClosure : (PsiElement, ProcessingContext?) -> Boolean {
  override fun invoke(psiElement: PsiElement, context: ProcessingContext?): Boolean {
    // originalFile is used so that a copy of a file, such as one made for completion, is judged by
    // the real file.
    val origFile = psiElement.containingFile.originalFile
    return detectIsSwaggerLikeSpecificationFile(origFile, false)
  }
}
