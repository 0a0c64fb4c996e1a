package com.intellij.swagger.core.diff.model

import com.intellij.swagger.core.diff.SwDiffResult
import com.intellij.swagger.core.model.api.SwMediaType

/**
 * A media type in both versions; media types are paired by their type, so nothing else differs.
 */
class SwModifiedMediaType(
  override val original: SwMediaType,
  override val modified: SwMediaType,
  override val root: SwModifiedRootElement,
) : SwModifiedElement<SwMediaType> {
  override fun computeChildrenDiffs(): Collection<SwDiffResult<*>> = emptySet()
}
