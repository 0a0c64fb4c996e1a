/*
 * Transform that yields a regex match's first capture group text.
 */
package com.intellij.swagger.core.ui

import kotlin.text.MatchResult

internal object SpecificationReferencesInlineHelperFindAllReferencesClosure : (MatchResult) -> String? {
  override fun invoke(matchResult: MatchResult): String? = matchResult.groupValues.takeIf { it.size >= 1 }?.get(1)
}
