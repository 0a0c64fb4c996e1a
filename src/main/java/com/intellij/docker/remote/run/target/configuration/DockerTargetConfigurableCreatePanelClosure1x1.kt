/*
 * Adds the top rows in order: section title, a language row when needed, the server row, then the
 * build-or-pull chooser.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.remote.target.utils.addLanguageRow
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.Panel

internal class DockerTargetConfigurableCreatePanelClosure1x1(private val configurable: DockerTargetConfigurable) : (Panel) -> Unit {
  override fun invoke(rowsRange: Panel) {
    configurable.addSectionTitle(rowsRange)
    // The language row is shown only when no primary language is set and no runtime configs
    // resolve. Its getter and setter pass straight to primaryLanguage.
    if (configurable.primaryLanguage == null && configurable.model.runtimes.resolvedConfigs().isEmpty()) {
      rowsRange.addLanguageRow(MutableProperty({ configurable.primaryLanguage }, { configurable.primaryLanguage = it }))
    }
    configurable.addServerRow(rowsRange)
    configurable.addBuildVersusPullChooser(rowsRange)
  }
}
