package com.intellij.ml.llm.core.settings

/**
 * Setter for the inline completion checkbox binding; tells the settings listeners after a change.
 */
internal class LLMConfigurableCreatePanelCellClosure1x2x2x2(private val settings: LLMSettingsManager) : (Boolean) -> Unit {
  override fun invoke(value: Boolean) {
    if (settings.isInlineCompletionEnabled != value) {
      settings.isInlineCompletionEnabled = value
      LLMSettingsManager.fireSettingsChanged()
    }
  }
}
