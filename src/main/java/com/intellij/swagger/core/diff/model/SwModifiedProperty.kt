/*
 * Compares two versions of an object-schema property. Name, type, format and the required flag are
 * each wrapped lazily in a SwModifiedPrimitive, and child properties are paired by name and diffed
 * recursively with SwModifiedProperty. computeChildrenDiffs groups the four field results into one
 * SwDiffResult and adds the nested property diff as a second entry. The same root is handed
 * unchanged to every nested element.
 */
package com.intellij.swagger.core.diff.model

import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.diff.SwDiffResult
import com.intellij.swagger.core.diff.SwModificationType
import com.intellij.swagger.core.diff.calculateDiffBetween
import com.intellij.swagger.core.model.api.SwObjectSchema

class SwModifiedProperty(
  override val original: SwObjectSchema,
  override val modified: SwObjectSchema,
  override val root: SwModifiedRootElement
) : SwModifiedElement<SwObjectSchema> {

  private val myNameModified by lazy {
    SwModifiedPrimitive(SwaggerBundle.message("diff.fields.name.title"), original.name.value, modified.name.value, root)
  }

  private val myTypeModified by lazy {
    SwModifiedPrimitive(SwaggerBundle.message("diff.fields.type.title"), original.type.value, modified.type.value, root)
  }

  private val myFormatModified by lazy {
    SwModifiedPrimitive(SwaggerBundle.message("diff.fields.format.title"), original.format.value, modified.format.value, root)
  }

  private val myRequiredModified by lazy {
    SwModifiedPrimitive(SwaggerBundle.message("diff.fields.required.title"), original.isRequired.value, modified.isRequired.value, root) {
      when {
        // Only a property that becomes required is incompatible, since old clients may omit it:
        // false to true gives BACKWARD_INCOMPATIBLE, true to false gives BACKWARD_COMPATIBLE, and
        // equal values give NO_CHANGES.
        !this.original && this.modified -> SwModificationType.BACKWARD_INCOMPATIBLE
        this.original == this.modified -> SwModificationType.NO_CHANGES
        else -> SwModificationType.BACKWARD_COMPATIBLE
      }
    }
  }

  private val myPropertiesDiff by lazy {
    // Children are paired by their name, so a renamed child is matched by name rather than by
    // position.
    calculateDiffBetween(original.childrenProperties, modified.childrenProperties, SwObjectSchema::name) { originalChild, modifiedChild ->
      SwModifiedProperty(originalChild, modifiedChild, root)
    }
  }

  override fun computeChildrenDiffs(): Collection<SwDiffResult<*>> = setOf(
    SwDiffResult.fromModifications(
      myNameModified,
      myTypeModified,
      myFormatModified,
      myRequiredModified
    ),
    myPropertiesDiff,
  )
}
