/*
 * Builds the rows for the program, arguments, output paths to refresh, working directory and
 * environment variables inside a panel group with the Kotlin UI DSL. Each row creates its
 * component and stores it in a field of the shared NewWatcherDialogPanel, so those fields are set
 * only once this closure has run.
 */
package com.intellij.plugins.watcher.config.ui

import com.intellij.execution.configuration.EnvironmentVariablesComponent
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.plugins.watcher.BackgroundTaskBundle
import com.intellij.ui.RawCommandLineEditor
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel

internal class NewWatcherDialogPanelPanelClosure1x3(private val dialogPanel: NewWatcherDialogPanel) : (Panel) -> Unit {
  override fun invoke(group: Panel) {
    // The program row is built by a separate row closure that is given the same dialog panel.
    group.row(BackgroundTaskBundle.message("file.watcher.dialog.label.program"), NewWatcherDialogPanelPanelClosure1x3x1(dialogPanel))

    group.row(BackgroundTaskBundle.message("file.watcher.dialog.label.arguments")) {
      dialogPanel.argumentsField = cell(RawCommandLineEditor()).align(AlignX.FILL).component
    }

    group.row(BackgroundTaskBundle.message("file.watcher.dialog.label.output.paths.to.refresh")) {
      // Unlike the other rows, this field also gets a tooltip about the output paths.
      dialogPanel.outputField = textFieldWithBrowseButton()
        .align(AlignX.FILL)
        .applyToComponent { toolTipText = BackgroundTaskBundle.message("file.watcher.dialog.tooltip.output.paths.to.refresh") }
        .component
    }

    group.row(BackgroundTaskBundle.message("file.watcher.dialog.label.working.directory")) {
      dialogPanel.workingDirField = cell(TextFieldWithBrowseButton()).align(AlignX.FILL).component
    }

    group.row(BackgroundTaskBundle.message("file.watcher.dialog.label.environment.variables")) {
      dialogPanel.envComponent = cell(EnvironmentVariablesComponent())
        .align(AlignX.FILL)
        // the row supplies the label, so the component's own one is dropped
        .applyToComponent { remove(label) }
        .component
    }
  }
}
