/*
 * Adds the commit-summary path filter to the panel and ties its enabled state to the checkbox cell
 * held in update.
 */
package com.intellij.ml.llm.core.settings

import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.selected
import java.util.concurrent.atomic.AtomicReference

internal class LLMConfigurableCreatePanelClosure1x2x6x2(
  private val configurable: LLMConfigurable, private val update: AtomicReference<Cell<JBCheckBox>?>
) : (Panel) -> Unit {
  /**
   * Requires update to be filled first by LLMConfigurableCreatePanelClosure1x2x6x1; if the
   * reference is still null, this throws UninitializedPropertyAccessException instead of building
   * the filter.
   */
  override fun invoke(panel: Panel) {
    // The path filter is only editable while the update checkbox is selected
    configurable.generateCommitSummaryPathFilter(panel).enabledIf(
      (update.get() ?: throw UninitializedPropertyAccessException("lateinit property update has not been initialized")).selected)
  }
}
