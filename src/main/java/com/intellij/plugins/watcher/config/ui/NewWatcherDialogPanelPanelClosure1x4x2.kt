/*
 * Adds the run-on-external-changes checkbox to the row and stores its component in the dialog
 * panel, so it can be reached after layout.
 */
package com.intellij.plugins.watcher.config.ui

import com.intellij.plugins.watcher.BackgroundTaskBundle
import com.intellij.ui.dsl.builder.Row

internal class NewWatcherDialogPanelPanelClosure1x4x2(private val dialogPanel: NewWatcherDialogPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    dialogPanel.runOnExternalChangesCheckBox = row.checkBox(BackgroundTaskBundle.message("file.watcher.dialog.label.run.on.external.changes")).component
  }
}
