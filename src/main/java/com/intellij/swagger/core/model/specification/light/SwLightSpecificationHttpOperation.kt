package com.intellij.swagger.core.model.specification.light

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwHttpOperation
import com.intellij.swagger.core.model.api.SwMediaType
import com.intellij.swagger.core.model.specification.SpecificationHttpOperation

/**
 * An operation as an endpoint: the full URL it is reached by (base path included) and a pointer
 * to its element.
 */
internal class SwLightSpecificationHttpOperation(
  override val url: String,
  psiPointer: SmartPsiElementPointer<out PsiElement>,
) : SpecificationHttpOperation(psiPointer) {

  override val consumes: Collection<SwMediaType>
    get() = (SwElementProvider.getModelElement(sourcePsi) as? SwHttpOperation)?.consumes ?: emptyList()
}
