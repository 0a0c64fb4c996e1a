/*
 * Maps an OpenAPI 3 variable to the PSI element behind its name, which may be null.
 */
package com.intellij.swagger.core.refactoring.rename

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Variable

private object VariableNameSourcePsi : (Openapi3Variable) -> PsiElement? {
  override fun invoke(it: Openapi3Variable): PsiElement? = it.name.sourcePsi
}
