/*
 * Adds the commit-summary date filter to the panel and ties its enabled state to the checkbox cell
 * held in file.
 */
package com.intellij.ml.llm.core.settings

import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.selected
import java.util.concurrent.atomic.AtomicReference

internal class LLMConfigurableCreatePanelClosure1x2x6x4(
  private val configurable: LLMConfigurable, private val file: AtomicReference<Cell<JBCheckBox>?>
) : (Panel) -> Unit {
  /**
   * Requires file to be filled first by LLMConfigurableCreatePanelClosure1x2x6x3; if the reference
   * is still null, this throws UninitializedPropertyAccessException instead of building the
   * filter.
   */
  override fun invoke(panel: Panel) {
    // The date filter is only editable while the file checkbox is selected
    configurable.generateCommitSummaryDateFilter(panel).enabledIf(
      (file.get() ?: throw UninitializedPropertyAccessException("lateinit property file has not been initialized")).selected)
  }
}
