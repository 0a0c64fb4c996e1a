/*
 * Adds the checkbox for running regardless of syntax errors to the row and stores its component in
 * the dialog panel for later access.
 */
package com.intellij.plugins.watcher.config.ui

import com.intellij.plugins.watcher.BackgroundTaskBundle
import com.intellij.ui.dsl.builder.Row

internal class NewWatcherDialogPanelPanelClosure1x4x3(private val dialogPanel: NewWatcherDialogPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    dialogPanel.triggerWatcherRegardlessSyntaxErrorsCheckBox = row.checkBox(BackgroundTaskBundle.message("file.watcher.dialog.label.run.regardless.of.syntax.errors")).component
  }
}
