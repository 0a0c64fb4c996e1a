package com.intellij.swagger.core.diff.model

import com.intellij.swagger.core.diff.SwDiffResult
import com.intellij.swagger.core.diff.SwModificationType
import com.intellij.swagger.core.model.api.SwDefinition

/**
 * An element present in both versions; its differences are the diffs of its parts.
 */
interface SwModifiedElement<out T> {
  val original: T?
  val modified: T?
  val root: SwModifiedRootElement

  fun computeChildrenDiffs(): Collection<SwDiffResult<*>>

  /**
   * The most severe change among the parts.
   */
  val modificationType: SwModificationType
    get() = computeChildrenDiffs().maxOfOrNull { it.modificationType } ?: SwModificationType.NO_CHANGES
}

/**
 * The whole comparison, which knows how each object definition changed.
 */
interface SwModifiedRootElement {
  fun getModifiedDefinitionOrNull(original: SwDefinition?, modified: SwDefinition?): SwDiffResult<SwDefinition>?
}
