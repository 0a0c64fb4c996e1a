package com.intellij.plugins.watcher.config.ui

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

/**
 * Adds the program field to the given row, stretched across it, and keeps its component on dialogPanel.
 */
internal class NewWatcherDialogPanelPanelClosure1x3x1(private val dialogPanel: NewWatcherDialogPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    dialogPanel.programField = row.cell(TextFieldWithBrowseButton()).align(AlignX.FILL).component
  }
}
