/*
 * Compares the item type definitions of two object schemas that may be absent. A null schema on
 * either side passes null as that side's item type.
 */
package com.intellij.swagger.core.diff.model

import com.intellij.swagger.core.diff.SwDiffResult
import com.intellij.swagger.core.model.api.SwObjectSchema

class SwModifiedObjectSchema(
  override val original: SwObjectSchema?,
  override val modified: SwObjectSchema?,
  override val root: SwModifiedRootElement
) : SwModifiedElement<SwObjectSchema> {

  private val myItemTypeModified: SwModifiedReferencedObject by lazy {
    SwModifiedReferencedObject(original?.itemTypeDefinition, modified?.itemTypeDefinition, root)
  }

  override fun computeChildrenDiffs(): Collection<SwDiffResult<*>> =
    setOf(SwDiffResult.fromModifications(myItemTypeModified))
}
