/*
 * Models a named reusable definition: name, type, description, nested property schemas and
 * required property names, each read on demand through the pointer. The OpenAPI 3 component kinds
 * subclass it.
 */
package com.intellij.swagger.core.model.specification

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwDefinition
import com.intellij.swagger.core.model.api.SwElementWithPointer
import com.intellij.swagger.core.model.api.SwLeafElement
import com.intellij.swagger.core.model.api.SwObjectSchema

/**
 * A definition named by its key, e.g. `Pet` under `definitions` or `components/schemas`.
 */
open class SpecificationObjectDefinition(override val psiPointer: SmartPsiElementPointer<out PsiElement>?) :
  SpecificationElementWithDescription, SwDefinition, SwElementWithPointer {

  /**
   * Read with no child key, unlike the getters below.
   */
  override val name: SwLeafElement<String>
    get() = findAndGetText(false)

  override val type: SwLeafElement<String>
    get() = findAndGetText(true, SwPathsProvider::TYPE)

  /**
   * Expands the `properties` map and keeps only the entries the element provider turns into object
   * schemas. Any others are dropped without notice.
   */
  override val childrenProperties: Collection<SwObjectSchema>
    get() = findAndExpand(SwPathsProvider::PROPERTIES).mapNotNull { SwElementProvider.getModelElement(it) as? SwObjectSchema }

  /**
   * Each item of the `required` list is read as text. toSet then merges leaves that compare equal,
   * so `[id, id]` gives one entry.
   */
  override val requiredProperties: Collection<SwLeafElement<String>>
    get() = findAndExpand(SwPathsProvider::REQUIRED).map { findAndGetText(true, rootPsi = it) }.toSet()
}
