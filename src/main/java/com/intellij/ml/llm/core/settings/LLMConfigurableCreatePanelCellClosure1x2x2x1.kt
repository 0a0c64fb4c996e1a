package com.intellij.ml.llm.core.settings

/**
 * Getter for the inline completion checkbox binding; reads the setting on each call.
 */
internal class LLMConfigurableCreatePanelCellClosure1x2x2x1(private val settings: LLMSettingsManager) : () -> Boolean {
  override fun invoke(): Boolean = settings.isInlineCompletionEnabled
}
