/*
 * Singleton function object that passes the PSI element to the factory's buildHttpOperation and
 * returns a null operation result unchanged.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwHttpOperation

internal object SwElementProviderBaseCoordinatesToBuildersClosure29 : (SwElementsFactory, PsiElement) -> (SwHttpOperation?) {
  override fun invoke(p1: SwElementsFactory, p2: PsiElement): SwHttpOperation? = p1.buildHttpOperation(p2)
}
