/*
 * Holds the authority text taken from a server URL, together with a pointer to the element it came
 * from.
 */
package com.intellij.swagger.core.model.specification.openapi.v3

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.model.api.SwAuthority
import com.intellij.swagger.core.model.api.SwElementWithPointer
import com.intellij.swagger.core.model.api.SwLeafElement

/**
 * The authority (host and port) of a server URL.
 */
class Openapi3SpecificationAuthority(
  override val authorityValue: SwLeafElement<String>,
  override val psiPointer: SmartPsiElementPointer<out PsiElement>?,
) : SwAuthority, SwElementWithPointer {
  /**
   * Gives the bare authority text, such as "host:8080", in the same way as
   * SwLightSpecificationAuthority.
   */
  override fun toString(): String = authorityValue.value
}
