/*
 * Adds a checkbox row bound to the paste-convert setting, read via isPasteConvertEnabled on reset
 * and written via setPasteConvertEnabled on apply.
 */
package com.intellij.ml.llm.core.settings

import com.intellij.ml.llm.LLMBundle
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected

internal class LLMConfigurableCreatePanelClosure1x2x4(private val configurable: LLMConfigurable) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.checkBox(LLMBundle.message("paste.convert.settings"))
      .bindSelected(configurable.settings::isPasteConvertEnabled, configurable.settings::setPasteConvertEnabled)
  }
}
