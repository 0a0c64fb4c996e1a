/*
 * Fills a Kotlin UI DSL panel with six rows in call order: four unlabeled rows built by
 * initializer objects sharing the dialog panel, then two rows labeled from the bundle.
 */
package com.intellij.plugins.watcher.config.ui

import com.intellij.plugins.watcher.BackgroundTaskBundle
import com.intellij.ui.dsl.builder.Panel

class AdvancedOptionsGroup(private val dialogPanel: NewWatcherDialogPanel) : (Panel) -> Unit {
  override fun invoke(group: Panel) {
    group.row(init = InputRowInit(dialogPanel))
    group.row(init = OutputRowInit(dialogPanel))
    group.row(init = CommandRowInit(dialogPanel))
    group.row(init = EnvironmentRowInit(dialogPanel))

    // These two rows carry bundle-resolved labels, unlike the four above, which pass only an
    // initializer.
    group.row(BackgroundTaskBundle.message("file.watcher.dialog.label.show.console"), init = ShowConsoleToggle(dialogPanel))
    group.row(BackgroundTaskBundle.message("file.watcher.dialog.label.output.filters"), init = OutputFiltersToggle(dialogPanel))
  }
}
