/*
 * Reads a Swagger 2 operation's media types by expanding its own consumes and produces lists and
 * keeping only elements the provider models as media types.
 */
package com.intellij.swagger.core.model.specification.swagger.v2

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwMediaType
import com.intellij.swagger.core.model.specification.SpecificationHttpOperation
import com.intellij.swagger.core.model.specification.SwPathsProvider

/**
 * A Swagger 2.0 operation, whose media types are listed in `consumes` and `produces`.
 */
class Swagger2HttpOperation internal constructor(psiPointer: SmartPsiElementPointer<out PsiElement>?) :
  SpecificationHttpOperation(psiPointer) {

  /**
   * Entries not modelled as SwMediaType are dropped, so a malformed list gives fewer items, or
   * none.
   */
  override val consumes: Collection<SwMediaType>
    get() = findAndExpand(SwPathsProvider::CONSUMES).mapNotNull { SwElementProvider.getModelElement(it) as? SwMediaType }

  /**
   * Only this operation's list is read; the file-wide produces is not consulted here.
   */
  val produces: Collection<SwMediaType>
    get() = findAndExpand(SwPathsProvider::PRODUCES).mapNotNull { SwElementProvider.getModelElement(it) as? SwMediaType }
}
