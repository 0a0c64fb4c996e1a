package com.intellij.swagger.core.model.specification

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.model.api.SwElementWithPointer
import com.intellij.swagger.core.model.api.SwSyntheticContainer

/**
 * A key that only groups other elements, named by the key itself (`paths`, `schemas` ...).
 */
class SpecificationSyntheticContainer(override val psiPointer: SmartPsiElementPointer<out PsiElement>?) :
  SwSyntheticContainer, SwElementWithPointer {

  override val containerName: String
    get() = findAndGetText(false).value
}
