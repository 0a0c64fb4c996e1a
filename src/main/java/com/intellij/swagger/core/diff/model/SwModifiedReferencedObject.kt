/*
 * Diffs a definition reached through a reference, where either side may be null. The diff comes
 * from the root, is cached lazily, and drives both the modification type and the children.
 */
package com.intellij.swagger.core.diff.model

import com.intellij.swagger.core.diff.SwDiffResult
import com.intellij.swagger.core.diff.SwModificationType
import com.intellij.swagger.core.model.api.SwDefinition

class SwModifiedReferencedObject(
  override val original: SwDefinition?,
  override val modified: SwDefinition?,
  override val root: SwModifiedRootElement
) : SwModifiedElement<SwDefinition?> {

  private val myOriginalObjectDiff by lazy {
    root.getModifiedDefinitionOrNull(original, modified)
  }

  override val modificationType: SwModificationType get() {
    // If the root yields no diff, nothing is reported.
    val objectDiff = myOriginalObjectDiff ?: return SwModificationType.NO_CHANGES
    return when {
      objectDiff.removed.isNotEmpty() && modified == null -> SwModificationType.BACKWARD_INCOMPATIBLE
      // singleOrNull means this applies only when exactly one preserved pair exists; two or more
      // fall through to NO_CHANGES.
      objectDiff.preserved.singleOrNull().let { it != null && it.modificationType.isEqualOrHigher(SwModificationType.CONDITIONAL_BACKWARD_INCOMPATIBLE) } ->
        SwModificationType.BACKWARD_INCOMPATIBLE
      else -> SwModificationType.NO_CHANGES
    }
  }

  /**
   * A missing diff gives an empty collection.
   */
  override fun computeChildrenDiffs(): Collection<SwDiffResult<SwDefinition?>> = setOf(myOriginalObjectDiff).filterNotNull()
}
