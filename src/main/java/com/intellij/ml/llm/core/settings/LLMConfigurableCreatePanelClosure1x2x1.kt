package com.intellij.ml.llm.core.settings

import com.intellij.ml.llm.LLMBundle
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected

/**
 * Builds the data sharing row: a checkbox bound to the data sharing setting.
 */
internal class LLMConfigurableCreatePanelClosure1x2x1(private val configurable: LLMConfigurable) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.checkBox(LLMBundle.message("settings.checkbox.share.data"))
      .bindSelected(configurable.settings::isDataSharingEnabled, configurable.settings::setDataSharingEnabled)
  }
}
