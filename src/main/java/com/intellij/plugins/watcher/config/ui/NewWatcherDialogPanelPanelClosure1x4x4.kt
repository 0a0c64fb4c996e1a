/*
 * Adds the checkbox for creating the output file from stdout to the row and stores its component
 * in the dialog panel's field.
 */
package com.intellij.plugins.watcher.config.ui

import com.intellij.plugins.watcher.BackgroundTaskBundle
import com.intellij.ui.dsl.builder.Row

internal class NewWatcherDialogPanelPanelClosure1x4x4(private val dialogPanel: NewWatcherDialogPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    dialogPanel.outputFromStdout = row.checkBox(BackgroundTaskBundle.message("file.watcher.dialog.label.create.output.file.from.stdout")).component
  }
}
