/*
 * Adds the update-commit-summary checkbox row and binds it to isUpdateGenerateCommitSummaryEnabled
 * and its setter. It then stores the created cell in update, the reference
 * LLMConfigurableCreatePanelClosure1x2x6x2 reads to drive its path filter.
 */
package com.intellij.ml.llm.core.settings

import com.intellij.ml.llm.LLMBundle
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected
import java.util.concurrent.atomic.AtomicReference

internal class LLMConfigurableCreatePanelClosure1x2x6x1(
  private val update: AtomicReference<Cell<JBCheckBox>?>, private val configurable: LLMConfigurable
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // This must run before LLMConfigurableCreatePanelClosure1x2x6x2 reads the same reference, or
    // that read throws.
    update.set(row.checkBox(LLMBundle.message("action.ai.generated.summary.update.setting"))
      .apply {
        bindSelected(configurable.settings::isUpdateGenerateCommitSummaryEnabled,
                     configurable.settings::setUpdateGenerateCommitSummaryEnabled)
      })
  }
}
