/*
 * Diffs one URL's supported HTTP operations between two versions, pairing operations by HTTP
 * method and wrapping each matched pair in a modified operation tied to the shared root.
 */
package com.intellij.swagger.core.diff.model

import com.intellij.swagger.core.diff.SwDiffResult
import com.intellij.swagger.core.diff.calculateDiffBetween
import com.intellij.swagger.core.model.api.SwHttpOperation
import com.intellij.swagger.core.model.api.SwUrl

class SwModifiedUrl(
  override val original: SwUrl,
  override val modified: SwUrl,
  override val root: SwModifiedRootElement,
) : SwModifiedElement<SwUrl> {

  /**
   * Lazy, so this diff runs only when computeChildrenDiffs is first asked for it.
   */
  private val mySupportedOperationsDiff: SwDiffResult<SwHttpOperation> by lazy {
    calculateDiffBetween(
      original.supportedOperations,
      modified.supportedOperations,
      SwHttpOperation::httpMethod,
      { before: SwHttpOperation, after: SwHttpOperation -> SwModifiedHttpOperation(before, after, root) },
    )
  }

  override fun computeChildrenDiffs(): Collection<SwDiffResult<out Any>> =
    setOf(
      mySupportedOperationsDiff,
    )

}
