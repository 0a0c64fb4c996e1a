/*
 * Adds a checkbox row bound to the name-suggestions setting, read through isNameSuggestionsEnabled
 * on reset and written through setNameSuggestionsEnabled on apply.
 */
package com.intellij.ml.llm.core.settings

import com.intellij.ml.llm.LLMBundle
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected

internal class LLMConfigurableCreatePanelClosure1x2x3(private val configurable: LLMConfigurable) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.checkBox(LLMBundle.message("settings.checkbox.provide.ai.generated.name.suggestions"))
      .bindSelected(configurable.settings::isNameSuggestionsEnabled, configurable.settings::setNameSuggestionsEnabled)
  }
}
