/*
 * Reports version 3.1 for an index-backed OpenAPI 3 file; all reading is inherited from the 3.0
 * light file.
 */
package com.intellij.swagger.core.model.specification.openapi.v31

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3LightSpecificationFile

/**
 * An OpenAPI 3.1 specification read from the index.
 */
class Openapi31LightSpecificationFile(psiPointer: SmartPsiElementPointer<out PsiElement>?, isRemote: Boolean = false) :
  Openapi3LightSpecificationFile(psiPointer, isRemote) {

  /**
   * Only the reported type differs from the parent; callers that branch on it see 3.1.
   */
  override val specificationType: SwSpecificationType
    get() = SwSpecificationType.OPENAPI_3_1
}
