/*
 * Models a schema node of a specification, read lazily from the PSI element behind its pointer.
 * The anyOf, allOf, oneOf and child property collections expand a path with findAndExpand, turn
 * each PSI node into a model element and keep only object schemas. Item type resolution reads a
 * reference from the schema, then resolves it to the enclosing definition, going through a fake
 * specification when the target lies in another file.
 */
package com.intellij.swagger.core.model.specification

import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwDefinition
import com.intellij.swagger.core.model.api.SwElementWithPointer
import com.intellij.swagger.core.model.api.SwLeafElement
import com.intellij.swagger.core.model.api.SwObjectSchema
import com.intellij.swagger.core.model.api.SwPropertiesOwner
import com.intellij.swagger.core.model.api.SwProperty
import com.intellij.swagger.core.model.specification.light.LightSpecificationFileUtils
import com.intellij.swagger.core.reference.definitions.resolveDefinition
import com.intellij.swagger.core.traverser.SwTreeUtil

internal open class SpecificationObjectSchema(psiPointer: SmartPsiElementPointer<out PsiElement>?) :
  SpecificationObjectDefinition(psiPointer), SwObjectSchema, SwElementWithPointer {

  /**
   * Each entry is reduced to its resolved item type definition, so an entry whose reference cannot
   * be resolved adds nothing to the result.
   */
  override val anyOfDefinitions: Collection<SwDefinition>
    get() = findAndExpand(SwPathsProvider::ANY_OF).mapNotNull { SwElementProvider.getModelElement(it) as? SwObjectSchema }
      .mapNotNull { it.itemTypeDefinition }

  override val allOfDefinitions: Collection<SwDefinition>
    get() = findAndExpand(SwPathsProvider::ALL_OF).mapNotNull { SwElementProvider.getModelElement(it) as? SwObjectSchema }
      .mapNotNull { it.itemTypeDefinition }

  override val oneOfDefinitions: Collection<SwDefinition>
    get() = findAndExpand(SwPathsProvider::ONE_OF).mapNotNull { SwElementProvider.getModelElement(it) as? SwObjectSchema }
      .mapNotNull { it.itemTypeDefinition }

  /**
   * A reference on the schema itself wins when it has content; otherwise the reference under items
   * is used.
   */
  override val itemTypeCoordinates: SwLeafElement<String>
    get() = findAndGetText(true, SwPathsProvider::REFERENCE)
      .takeIf { it.hasContent() } ?: findAndGetText(true, SwPathsProvider::ITEMS, SwPathsProvider::REFERENCE)

  override val itemTypeDefinition: SwDefinition?
    get() {
      // Without a source element for the reference there is nothing to resolve, so the definition
      // is null.
      val definitionIdentifierTreeElement = itemTypeCoordinates.sourcePsi ?: return null
      return ElementManipulators.getValueTextRange(definitionIdentifierTreeElement)
        .let {
          resolveDefinition(definitionIdentifierTreeElement, it)
        }
        ?.let { resolveResult ->
          val definitionIdentifierFile = definitionIdentifierTreeElement.containingFile

          val resolveResultFile = resolveResult.containingFile
          // When the resolved element is in the reference's own file, its SwDefinition ancestor is
          // looked up directly.
          if (resolveResultFile == definitionIdentifierFile) {
            SwTreeUtil.getParentOfType(resolveResult, SwDefinition::class.java, true)
          }
          else {
            // the definition lives in another file, so it is looked up through that file's fake specification
            LightSpecificationFileUtils.safelyAccessFakeSpecification(resolveResultFile!!, specificationType) {
              SwTreeUtil.getParentOfType(resolveResult, SwDefinition::class.java, true)
            }
          }
        }
    }

  override val isRequired: SwLeafElement<Boolean>
    get() {
      // Walks up from this schema to the nearest definition or property; if none is found the
      // result is false.
      val resultValue = SwTreeUtil.getParents(sourcePsi, false).let { parents ->
        parents.firstOrNull { it is SwDefinition || it is SwProperty }?.let { parent ->
          val propertiesOwner = parent as SwPropertiesOwner
          // The schema counts as required when that owner lists this schema's name among its
          // required properties.
          propertiesOwner.requiredProperties.contains(name)
        }
      } ?: false
      return SwBooleanLeafElement(resultValue, null)
    }

  override val childrenProperties: Collection<SwObjectSchema>
    get() = findAndExpand(SwPathsProvider::PROPERTIES).mapNotNull { SwElementProvider.getModelElement(it) as? SwObjectSchema }

  override val requiredProperties: Collection<SwLeafElement<String>>
    get() = findAndExpand(SpecificationObjectSchemaRequiredPropertiesClosure).map { findAndGetText(true, rootPsi = it) }
      .toSet()

  override val format: SwLeafElement<String>
    get() = findAndGetText(true, SwPathsProvider::FORMAT)
}
