/*
 * Compares two versions of one HTTP operation: the deprecation flag, parameters, responses and
 * consumed media types. Each comparison is a lazy property, built once on first access and passed
 * the shared root. Collection-valued aspects go through calculateDiffBetween, which pairs items by
 * a key and wraps each pair in a per-item modified element. computeChildrenDiffs gathers the four
 * results.
 */
package com.intellij.swagger.core.diff.model

import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.diff.SwDiffResult
import com.intellij.swagger.core.diff.SwModificationType
import com.intellij.swagger.core.diff.calculateDiffBetween
import com.intellij.swagger.core.model.api.SwHttpOperation
import com.intellij.swagger.core.model.api.SwMediaType
import com.intellij.swagger.core.model.api.SwParameter
import com.intellij.swagger.core.model.api.SwResponse
import com.intellij.swagger.core.or

class SwModifiedHttpOperation(
  override val original: SwHttpOperation,
  override val modified: SwHttpOperation,
  override val root: SwModifiedRootElement,
) : SwModifiedElement<SwHttpOperation> {

  private val myDeprecatedModified by lazy {
    SwModifiedPrimitive(
      SwaggerBundle.message("diff.fields.deprecated.title"),
      original.isDeprecated.value,
      modified.isDeprecated.value,
      root
    ) {
      // Only a change from not deprecated to deprecated counts as DEPRECATION. Removing the flag,
      // or leaving it unchanged, reports NO_CHANGES.
      when {
        !this.original && this.modified -> SwModificationType.DEPRECATION
        else -> SwModificationType.NO_CHANGES
      }
    }
  }

  /**
   * Parameters are paired by parameterName, with "Unknown" supplied through `or`.
   */
  private val myParametersDiff by lazy {
    calculateDiffBetween(
      original.parameters,
      modified.parameters,
      { parameterName or "Unknown" },
      { orig, modif ->
        SwModifiedParameter(orig, modif, root)
      }
    )
  }

  /**
   * Responses are paired by HTTP code in the same way.
   */
  private val myResponsesDiff by lazy {
    calculateDiffBetween(
      original.responses,
      modified.responses,
      { httpCode or "Unknown" },
      { orig, modif ->
        SwModifiedResponse(orig, modif, root)
      }
    )
  }

  /**
   * Consumed media types are paired by their type string.
   */
  private val myConsumedMediaTypesDiff by lazy {
    calculateDiffBetween(
      original.consumes,
      modified.consumes,
      SwMediaType::type,
      { orig, modif ->
        SwModifiedMediaType(orig, modif, root)
      }
    )
  }

  /**
   * The deprecation comparison is a single primitive, so fromModifications wraps it to match the
   * three collection diffs.
   */
  override fun computeChildrenDiffs(): Collection<SwDiffResult<*>> =
    setOf(
      myParametersDiff,
      myResponsesDiff,
      myConsumedMediaTypesDiff,
      SwDiffResult.fromModifications(myDeprecatedModified)
    )
}
