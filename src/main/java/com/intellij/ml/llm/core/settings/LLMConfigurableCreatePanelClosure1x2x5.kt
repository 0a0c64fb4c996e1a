/*
 * Adds the commit-summary checkbox row and binds it to isGenerateCommitSummaryEnabled and
 * setGenerateCommitSummaryEnabled. It then stores the created cell in the shared reference all, so
 * code holding the same reference can reach it later.
 */
package com.intellij.ml.llm.core.settings

import com.intellij.ml.llm.LLMBundle
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected
import java.util.concurrent.atomic.AtomicReference

internal class LLMConfigurableCreatePanelClosure1x2x5(
  private val all: AtomicReference<Cell<JBCheckBox>?>, private val configurable: LLMConfigurable
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // apply returns the checkbox cell itself, so the reference holds the cell and not some other
    // result of the binding.
    all.set(row.checkBox(LLMBundle.message("action.ai.generated.summary.setting"))
      .apply {
        bindSelected(configurable.settings::isGenerateCommitSummaryEnabled,
                     configurable.settings::setGenerateCommitSummaryEnabled)
      })
  }
}
