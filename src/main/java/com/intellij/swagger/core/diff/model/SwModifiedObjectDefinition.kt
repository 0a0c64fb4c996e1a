/*
 * Compares two versions of an object definition on three aspects: its name, its type and its child
 * properties. Each comparison is built lazily on first use and shares the same root.
 * computeChildrenDiffs groups the name and type results into one SwDiffResult and returns it with
 * the property diff. The reported modification type comes from the inherited computation, except
 * that a backward-incompatible result is lowered to conditional.
 */
package com.intellij.swagger.core.diff.model

import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.diff.SwDiffResult
import com.intellij.swagger.core.diff.SwModificationType
import com.intellij.swagger.core.diff.calculateDiffBetween
import com.intellij.swagger.core.model.api.SwDefinition
import com.intellij.swagger.core.model.api.SwObjectSchema

class SwModifiedObjectDefinition(
  override val original: SwDefinition,
  override val modified: SwDefinition,
  override val root: SwModifiedRootElement
) : SwModifiedElement<SwDefinition> {

  private val myNameModified: SwModifiedPrimitive<String> by lazy {
    SwModifiedPrimitive(SwaggerBundle.message("diff.fields.object.definition.title"),
                        original.name.value,
                        modified.name.value,
                        root,
                        fun(it: SwModifiedPrimitive<String>): SwModificationType? {
                          // A renamed definition is rated backward compatible, and equal names
                          // count as no change; != compares with equals.
                          return when (it.original != it.modified) {
                            true -> SwModificationType.BACKWARD_COMPATIBLE
                            false -> SwModificationType.NO_CHANGES
                          }
                        })
  }

  /**
   * No rating function is passed, so the type change is rated by SwModifiedPrimitive's own
   * default.
   */
  private val myTypeModified: SwModifiedPrimitive<String> by lazy {
    SwModifiedPrimitive(SwaggerBundle.message("diff.fields.type.title"),
                        original.type.value,
                        modified.type.value,
                        root)
  }

  private val myPropertiesDiff: SwDiffResult<SwObjectSchema> by lazy {
    // Properties are paired across versions by SwObjectSchema::name, and each matched pair becomes
    // a SwModifiedProperty under the same root.
    calculateDiffBetween(original.childrenProperties,
                         modified.childrenProperties,
                         SwObjectSchema::name,
                         { before, after -> SwModifiedProperty(before, after, root) })
  }

  override val modificationType: SwModificationType
    get() {
      val defaultModificationType = super.modificationType
      return when (defaultModificationType) {
        // For example, if a removed property makes the inherited result BACKWARD_INCOMPATIBLE,
        // this definition reports CONDITIONAL_BACKWARD_INCOMPATIBLE instead.
        SwModificationType.BACKWARD_INCOMPATIBLE -> SwModificationType.CONDITIONAL_BACKWARD_INCOMPATIBLE
        else -> defaultModificationType
      }
    }

  override fun computeChildrenDiffs(): Collection<SwDiffResult<*>> =
    setOf(SwDiffResult.fromModifications(myNameModified, myTypeModified), myPropertiesDiff)
}
