/*
 * Returns the settings manager's current selection-commit-summary flag each time it is called,
 * without caching it.
 */
package com.intellij.ml.llm.core.settings

internal class LLMConfigurableCreatePanelClosure1x2x6x5x1(private val settings: LLMSettingsManager) : () -> Boolean {
  override fun invoke(): Boolean {
    return settings.isSelectionGenerateCommitSummaryEnabled()
  }
}
