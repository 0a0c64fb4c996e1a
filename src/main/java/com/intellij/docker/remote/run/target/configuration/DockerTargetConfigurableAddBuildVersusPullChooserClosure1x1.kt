/*
 * Adds the build and pull radio buttons to one row and keeps each button's selection predicate on
 * the configurable.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.i18n.DockerBundle
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.selected

internal class DockerTargetConfigurableAddBuildVersusPullChooserClosure1x1(private val configurable: DockerTargetConfigurable) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // The build button starts selected (true) and the pull button starts unselected (false).
    configurable.buildSelected = row.radioButton(DockerBundle.message("DockerTargetConfigurable.build.radio.text"), true)
      .selected
    configurable.pullSelected = row.radioButton(DockerBundle.message("DockerTargetConfigurable.pull.radio.text"), false)
      .selected
  }
}
