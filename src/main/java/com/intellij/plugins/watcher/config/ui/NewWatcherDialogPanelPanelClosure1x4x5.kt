/*
 * Adds an exit-code behaviour combo box to the row and stores it in the dialog panel; it starts
 * with no items, so any choices must be added later.
 */
package com.intellij.plugins.watcher.config.ui

import com.intellij.plugins.watcher.model.TaskOptions
import com.intellij.ui.dsl.builder.Row

internal class NewWatcherDialogPanelPanelClosure1x4x5(private val dialogPanel: NewWatcherDialogPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    dialogPanel.behaviourComboBox = row.comboBox(listOf<TaskOptions.ExitCodeBehavior>()).component
  }
}
