/*
 * Puts a commit summary date filter editor into a settings row and connects it to the settings
 * apply and reset cycle. The editor's model edits currentProperties, while the saved value lives
 * in the project's GenerateCommitsSummaryLogProperties under the date filter name. The row counts
 * as modified when the two differ. Apply copies the edited value into the service, and reset
 * copies the saved value back.
 */
package com.intellij.ml.llm.core.settings

import com.intellij.ml.llm.vcs.summary.GenerateCommitSummaryDateFilter
import com.intellij.ml.llm.vcs.summary.GenerateCommitSummaryDateLogProperties
import com.intellij.ml.llm.vcs.summary.GenerateCommitsSummaryLogProperties
import com.intellij.openapi.components.service
import com.intellij.ui.dsl.builder.Row
import com.intellij.vcs.log.VcsLogFilterCollection
import com.intellij.vcs.log.impl.MainVcsLogUiProperties
import com.intellij.vcs.log.ui.filter.VcsLogClassicFilterUi

internal class LLMConfigurableGenerateCommitSummaryDateFilterClosure(
  private val configurable: LLMConfigurable,
  private val currentProperties: GenerateCommitSummaryDateLogProperties
) : (Row) -> Unit {
  override fun invoke(p1: Row) {
    val props = configurable.project.service<GenerateCommitsSummaryLogProperties>()
    val model = VcsLogClassicFilterUi.DateFilterModel(currentProperties as MainVcsLogUiProperties, null)
    p1
      .cell(
        GenerateCommitSummaryDateFilter(model).initUi(),
      ).onIsModified { props.getFilterValues(VcsLogFilterCollection.DATE_FILTER.getName()) != currentProperties.dateFilter }
      .onApply { props.saveFilterValues(VcsLogFilterCollection.DATE_FILTER.getName(), currentProperties.dateFilter) }
      .onReset {
        // The stored value must be copied into currentProperties before the model is refreshed, so
        // the editor shows it.
        currentProperties.dateFilter = props.getFilterValues(VcsLogFilterCollection.DATE_FILTER.getName())
        model.updateFilterFromProperties()
      }
  }
}
