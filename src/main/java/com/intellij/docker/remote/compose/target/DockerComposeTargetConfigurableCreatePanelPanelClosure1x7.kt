/*
 * Builds the environment variables row, a full-width field bound to the configuration's envsData
 * through EnvsDataGetter and EnvsDataSetter. Every edit to the field refreshes the project name
 * placeholder.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.execution.configuration.EnvironmentVariablesData
import kotlin.reflect.KMutableProperty0

internal class DockerComposeTargetConfigurableCreatePanelPanelClosure1x7(private val configurable: DockerComposeTargetConfigurable) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // The field is stored on the configurable so it can be reached after the row is built.
    configurable.environmentVariablesTextField = row
      .cell(EnvironmentVariablesTextFieldWithBrowseButton())
      .align(AlignX.FILL)
      .bind(EnvsDataGetter, EnvsDataSetter, (EnvsDataProperty(configurable.config) as KMutableProperty0<EnvironmentVariablesData>).toMutableProperty())
      .applyToComponent(EnvsChangeListenerInstaller(configurable))
      .component
  }
}
