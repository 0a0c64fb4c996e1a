/*
 * Equality, hash and text all come from the scheme's string value alone, so the source pointer
 * never affects comparisons.
 */
package com.intellij.swagger.core.model.specification.openapi.v3

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.model.api.SwElementWithPointer
import com.intellij.swagger.core.model.api.SwLeafElement
import com.intellij.swagger.core.model.api.SwSchema

/**
 * The scheme of a server URL.
 */
class Openapi3SpecificationSchema(
  override val schemaValue: SwLeafElement<String>,
  override val psiPointer: SmartPsiElementPointer<out PsiElement>?,
) : SwSchema, SwElementWithPointer {
  /**
   * Equal to any SwSchema with the same text, whatever its class or source element.
   */
  override fun equals(other: Any?): Boolean = other is SwSchema && other.schemaValue.value == schemaValue.value

  override fun hashCode(): Int = schemaValue.value.hashCode()

  override fun toString(): String = schemaValue.value
}
