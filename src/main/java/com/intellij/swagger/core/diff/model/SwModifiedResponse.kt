/*
 * Compares two responses only by their produced media types. Types are paired by their type value,
 * each pair becomes a SwModifiedMediaType, and that lazily built diff is the only child.
 */
package com.intellij.swagger.core.diff.model

import com.intellij.swagger.core.diff.SwDiffResult
import com.intellij.swagger.core.diff.calculateDiffBetween
import com.intellij.swagger.core.model.api.SwMediaType
import com.intellij.swagger.core.model.api.SwResponse

class SwModifiedResponse(override val original: SwResponse, override val modified: SwResponse, override val root: SwModifiedRootElement) :
  SwModifiedElement<SwResponse> {

  private val myProducedMediaTypesDiff by lazy {
    calculateDiffBetween(original.produces, modified.produces, SwMediaType::type) { originalMediaType, modifiedMediaType ->
      SwModifiedMediaType(originalMediaType, modifiedMediaType, root)
    }
  }


  override fun computeChildrenDiffs(): Collection<SwDiffResult<*>> = setOf(myProducedMediaTypesDiff)
}
