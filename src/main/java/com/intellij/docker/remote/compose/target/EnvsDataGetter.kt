/*
 * This is the getter half of the environment variables binding. It returns the field's current
 * data, which the binding copies into the configuration.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton

internal object EnvsDataGetter : (EnvironmentVariablesTextFieldWithBrowseButton) -> EnvironmentVariablesData {
  override fun invoke(component: EnvironmentVariablesTextFieldWithBrowseButton): EnvironmentVariablesData =
    component.data
}
