/*
 * Models an operation parameter, reading its name, location, type, format and required flag on
 * each access. Type and format are looked for on the parameter first and then in its `schema`
 * child. That way the same class serves Swagger 2 and OpenAPI 3 parameters.
 */
package com.intellij.swagger.core.model.specification

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwElementWithPointer
import com.intellij.swagger.core.model.api.SwLeafElement
import com.intellij.swagger.core.model.api.SwObjectSchema
import com.intellij.swagger.core.model.api.SwParameter

/**
 * A parameter declared by its `name` and `in` keys.
 */
open class SpecificationParameter(override val psiPointer: SmartPsiElementPointer<out PsiElement>?) :
  SpecificationElementWithDescription, SwParameter, SwElementWithPointer {

  override val parameterName: SwLeafElement<String>
    get() = findAndGetText(true, SwPathsProvider::NAME)

  override val definedIn: SwLeafElement<String>
    get() = findAndGetText(true, SwPathsProvider::IN)

  /**
   * Swagger 2 keeps the type on the parameter, OpenAPI 3 in its schema.
   */
  override val type: SwLeafElement<String>
    get() = findAndGetText(true, SwPathsProvider::TYPE).takeIf { it.hasContent() }
            ?: findAndGetText(true, SwPathsProvider::SCHEMA, SwPathsProvider::TYPE)

  /**
   * Uses the same fallback as type. For example, OpenAPI 3 `schema: {type: integer, format:
   * int64}` with no format on the parameter gives int64. An empty value in the first place counts
   * as missing.
   */
  override val format: SwLeafElement<String>
    get() = findAndGetText(true, SwPathsProvider::FORMAT).takeIf { it.hasContent() }
            ?: findAndGetText(true, SwPathsProvider::SCHEMA, SwPathsProvider::FORMAT)

  /**
   * Only the exact texts true or false are taken. A missing key or any other text, such as "yes",
   * gives false.
   */
  override fun isRequired(): SwLeafElement<Boolean> = findAndGetText(true, SwPathsProvider::REQUIRED).wrapToLeafElement(false)

  /**
   * Null when there is no `schema` child or when the provider gives no object schema for it.
   */
  override fun getSchema(): SwObjectSchema? = SwElementProvider.getModelElement(find(SwPathsProvider::SCHEMA)) as? SwObjectSchema
}
