/*
 * Replacement function for regex-based rewriting of references. It takes the first capture group
 * as the reference and asks the helper for an inlined object path. The whole match is kept as is
 * when the group is empty, or when it is local and substituteLocalReferences is false.
 */
package com.intellij.swagger.core.ui

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.swagger.core.SwSpecificationType
import kotlin.text.MatchResult

internal class SpecificationReferencesInlineHelperSubstituteExternalReferencesClosure(
  private val substituteLocalReferences: Boolean,
  private val inlineHelper: SpecificationReferencesInlineHelper,
  private val specificationType: SwSpecificationType,
  private val nameSuggester: NameSuggester,
  private val containingFile: VirtualFile,
) : (MatchResult) -> CharSequence {
  override fun invoke(it: MatchResult): CharSequence =
      if (it.groups.size < 1) it.value
      else it.groupValues[1].takeIf(String::isNotEmpty)
        ?.takeIf { substituteLocalReferences || !inlineHelper.isLocalReference(it) }
        ?.let { inlineHelper.suggestInlinedObjectPath(it, specificationType, nameSuggester, containingFile) }
        ?: it.value
}
