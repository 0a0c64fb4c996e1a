/*
 * Models a Swagger 2 response whose media types are not declared on the response itself but taken
 * from the elements around it.
 */
package com.intellij.swagger.core.model.specification.swagger.v2

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.model.api.SwMediaType
import com.intellij.swagger.core.model.specification.SpecificationResponse
import com.intellij.swagger.core.traverser.SwTreeUtil

class Swagger2Response internal constructor(
  psiPointer: SmartPsiElementPointer<out PsiElement>,
) : SpecificationResponse(psiPointer) {

  /**
   * Uses the produces of the nearest enclosing operation, falls back to the file-level produces
   * only when no operation encloses the response, and otherwise returns an empty list.
   */
  override val produces: Collection<SwMediaType>
    get() = SwTreeUtil.getParentOfType<Swagger2HttpOperation>(sourcePsi, withSelf = false)?.produces
      ?: SwTreeUtil.getParentOfType<Swagger2SpecificationFile>(sourcePsi, withSelf = false)?.produces
      ?: emptyList()
}
