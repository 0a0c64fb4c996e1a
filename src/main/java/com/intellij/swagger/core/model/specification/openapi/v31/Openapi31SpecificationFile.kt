/*
 * Tree-backed counterpart of the 3.1 light file: the OpenAPI 3 logic does all reading, and only
 * the reported type changes.
 */
package com.intellij.swagger.core.model.specification.openapi.v31

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3SpecificationFile

/**
 * An OpenAPI 3.1 specification; laid out as 3.0.
 */
class Openapi31SpecificationFile(psiPointer: SmartPsiElementPointer<out PsiElement>?, isRemote: Boolean = false) :
  Openapi3SpecificationFile(psiPointer, isRemote) {

  override val specificationType: SwSpecificationType
    get() = SwSpecificationType.OPENAPI_3_1
}
