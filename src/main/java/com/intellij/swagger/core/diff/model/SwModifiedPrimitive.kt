package com.intellij.swagger.core.diff.model

import com.intellij.swagger.core.diff.SwDiffResult
import com.intellij.swagger.core.diff.SwModificationType

/**
 * A single field (name, type, format, required ...) in both versions; by default any change of its
 * value breaks clients.
 */
class SwModifiedPrimitive<T>(
  val title: String,
  override val original: T,
  override val modified: T,
  override val root: SwModifiedRootElement,
  private val modificationTypeComputer: SwModifiedPrimitive<T>.() -> SwModificationType? = {
    if (this.original == this.modified) SwModificationType.NO_CHANGES else SwModificationType.BACKWARD_INCOMPATIBLE
  },
) : SwModifiedElement<T> {

  override fun computeChildrenDiffs(): Collection<SwDiffResult<*>> = emptySet()

  override val modificationType: SwModificationType
    get() = modificationTypeComputer() ?: SwModificationType.NO_CHANGES
}
