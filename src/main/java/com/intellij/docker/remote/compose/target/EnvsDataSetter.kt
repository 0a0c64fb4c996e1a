/*
 * This is the setter half of the environment variables binding. It pushes the configuration's
 * stored data into the field when the binding resets the component.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton

internal object EnvsDataSetter :
  (EnvironmentVariablesTextFieldWithBrowseButton, EnvironmentVariablesData) -> Unit {
  override fun invoke(
    component: EnvironmentVariablesTextFieldWithBrowseButton,
    value: EnvironmentVariablesData,
  ) {
    component.data = value
  }
}
