/*
 * Compares two specification files as the root of a diff tree. It lazily diffs their URLs, matched
 * by urlString, and their local object definitions, matched by name. Matched pairs become child
 * modified elements that share this object as root. computeChildrenDiffs exposes both results, and
 * getModifiedDefinitionOrNull looks a definition pair up in the definitions diff.
 */
package com.intellij.swagger.core.diff.model

import com.intellij.swagger.core.diff.SwDiffResult
import com.intellij.swagger.core.diff.calculateDiffBetween
import com.intellij.swagger.core.model.api.SwDefinition
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.specification.SwSpecificationFile

class SwModifiedSpecification(
  override val original: SwSpecificationFile,
  override val modified: SwSpecificationFile,
) : SwModifiedElement<SwSpecificationFile>, SwModifiedRootElement {

  /**
   * Pointing root at itself gives every child element created below the same root instance.
   */
  override val root: SwModifiedRootElement = this

  /**
   * Lazy, so the URL diff is computed on first access and then reused.
   */
  private val myUrlsDiff: SwDiffResult<SwUrl> by lazy {
    calculateDiffBetween(
      original.rawUrls,
      modified.rawUrls,
      SwUrl::urlString,
      { before: SwUrl, after: SwUrl -> SwModifiedUrl(before, after, root) },
    )
  }

  private val myDefinitionsDiff: SwDiffResult<SwDefinition> by lazy {
    calculateDiffBetween(
      original.allLocalObjectDefinitions,
      modified.allLocalObjectDefinitions,
      SwDefinition::name,
      { before: SwDefinition, after: SwDefinition -> SwModifiedObjectDefinition(before, after, root) },
    )
  }

  override fun computeChildrenDiffs(): Collection<SwDiffResult<out Any>> =
    setOf(
      myUrlsDiff,
      myDefinitionsDiff,
    )

  /**
   * A pair found in created or removed yields a whole-definition result; a pair matching a
   * preserved entry on both sides yields a result holding just that entry; otherwise null.
   */
  override fun getModifiedDefinitionOrNull(original: SwDefinition?, modified: SwDefinition?): SwDiffResult<SwDefinition>? {
    // A definition that was added or removed is reported as a whole
    val createdDefinition = myDefinitionsDiff.created.firstOrNull { it == modified } ?: myDefinitionsDiff.removed.firstOrNull { it == original }
    if (createdDefinition != null) {
      return SwDiffResult(modified, original)
    }

    // Both sides must match, so a pair mixing unrelated definitions is not reported as modified.
    val modifiedDefinition = myDefinitionsDiff.preserved.firstOrNull { it.original == original && it.modified == modified }
    if (modifiedDefinition != null) {
      return SwDiffResult(emptySet(), emptySet(), setOf(modifiedDefinition))
    }

    return null
  }

}
