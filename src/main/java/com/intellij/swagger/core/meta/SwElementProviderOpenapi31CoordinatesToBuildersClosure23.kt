/*
 * Stateless singleton function that hands the PSI element to the factory's buildUrl and returns
 * its SwUrl result, null included.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwUrl

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure23 : (SwElementsFactory, PsiElement) -> SwUrl? {
  override fun invoke(factory: SwElementsFactory, element: PsiElement): SwUrl? =
    factory.buildUrl(element)
}
