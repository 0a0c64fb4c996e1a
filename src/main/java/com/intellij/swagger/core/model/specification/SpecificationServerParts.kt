/*
 * Models the Swagger 2 server parts (base path, host and a single scheme item) backed by elements.
 * Each one reads the text of its own element.
 */
package com.intellij.swagger.core.model.specification

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.model.api.SwAuthority
import com.intellij.swagger.core.model.api.SwElementWithPointer
import com.intellij.swagger.core.model.api.SwLeafElement
import com.intellij.swagger.core.model.api.SwSchema

/**
 * The Swagger 2 `basePath` value.
 */
class SpecificationBasePath(psiPointer: SmartPsiElementPointer<out PsiElement>?) : SwSpecificationUrl(psiPointer) {
  /**
   * The element itself holds the value, so no child key is given.
   */
  override val urlValue: SwLeafElement<String?>
    get() = findAndGetText(true)
}

/**
 * The Swagger 2 `host` value.
 */
class SpecificationHost(override val psiPointer: SmartPsiElementPointer<out PsiElement>?) : SwAuthority, SwElementWithPointer {
  override val authorityValue: SwLeafElement<String>
    get() = findAndGetText(true)
}

/**
 * An item of the Swagger 2 `schemes` list.
 */
class SpecificationScheme(override val psiPointer: SmartPsiElementPointer<out PsiElement>?) : SwSchema, SwElementWithPointer {
  /**
   * A scheme list item is read from the item itself, with no child key.
   */
  override val schemaValue: SwLeafElement<String>
    get() = findAndGetText(false)

  /**
   * Equality goes by scheme text only, so this matches any SwSchema with the same value, such as
   * an indexed SwSpecificationSchema. hashCode uses the same text so that equal schemes hash
   * alike.
   */
  override fun equals(other: Any?): Boolean = other is SwSchema && other.schemaValue.value == schemaValue.value

  override fun hashCode(): Int = schemaValue.value.hashCode()
}
