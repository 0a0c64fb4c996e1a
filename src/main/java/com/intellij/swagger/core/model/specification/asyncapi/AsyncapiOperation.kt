package com.intellij.swagger.core.model.specification.asyncapi

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.model.api.SwMediaType
import com.intellij.swagger.core.model.specification.SpecificationHttpOperation

/**
 * A `publish` or `subscribe` operation of an AsyncAPI channel; its method is the key.
 */
class AsyncapiOperation internal constructor(psiPointer: SmartPsiElementPointer<out PsiElement>?) : SpecificationHttpOperation(psiPointer) {
  override val consumes: Collection<SwMediaType>
    get() = emptyList()
}
