/*
 * Adds the file-commit-summary checkbox row and binds it to isFileGenerateCommitSummaryEnabled and
 * its setter. It then stores the cell in file, the reference
 * LLMConfigurableCreatePanelClosure1x2x6x4 reads for its date filter.
 */
package com.intellij.ml.llm.core.settings

import com.intellij.ml.llm.LLMBundle
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected
import java.util.concurrent.atomic.AtomicReference

internal class LLMConfigurableCreatePanelClosure1x2x6x3(
  private val file: AtomicReference<Cell<JBCheckBox>?>, private val configurable: LLMConfigurable
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // This must run before LLMConfigurableCreatePanelClosure1x2x6x4 reads the same reference, or
    // that read throws.
    file.set(row.checkBox(LLMBundle.message("action.ai.generated.summary.file.setting"))
      .apply { bindSelected(configurable.settings::isFileGenerateCommitSummaryEnabled, configurable.settings::setFileGenerateCommitSummaryEnabled) })
  }
}
