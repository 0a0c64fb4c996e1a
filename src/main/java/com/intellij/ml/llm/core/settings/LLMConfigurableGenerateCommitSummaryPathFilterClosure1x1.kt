/*
 * Modification check for the commit summary path filter: it returns true when the structure filter
 * saved under the structure filter name differs from the one currently being edited.
 */
package com.intellij.ml.llm.core.settings

import com.intellij.ml.llm.vcs.summary.GenerateCommitSummaryStructureLogProperties
import com.intellij.ml.llm.vcs.summary.GenerateCommitsSummaryLogProperties
import com.intellij.vcs.log.VcsLogFilterCollection

internal class LLMConfigurableGenerateCommitSummaryPathFilterClosure1x1(
  private val properties: GenerateCommitsSummaryLogProperties,
  private val currentProperties: GenerateCommitSummaryStructureLogProperties
) : () -> Boolean {
  override fun invoke(): Boolean {
    return properties.getFilterValues(VcsLogFilterCollection.STRUCTURE_FILTER.getName()) != currentProperties.structureFilter
  }
}
