package com.intellij.swagger.core.model.specification.openapi.v3

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.model.api.SwElementWithPointer
import com.intellij.swagger.core.model.api.SwLeafElement
import com.intellij.swagger.core.model.api.SwModelElement

/**
 * A variable of a server URL, named by its key, with the value used when none is chosen.
 */
open class Openapi3Variable internal constructor(override val psiPointer: SmartPsiElementPointer<out PsiElement>?) :
  SwModelElement, SwElementWithPointer {

  open val name: SwLeafElement<String>
    get() = findAndGetText(false)

  open val defaultValue: SwLeafElement<String>
    get() = findAndGetText(true, { "default" })
}
