/*
 * Hooks an environment variables field so that each change calls the configurable's
 * updateProjectNameEmptyText.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton

internal class EnvsChangeListenerInstaller(private val configurable: DockerComposeTargetConfigurable) :
  (EnvironmentVariablesTextFieldWithBrowseButton) -> Unit {
  override fun invoke(textField: EnvironmentVariablesTextFieldWithBrowseButton) {
    textField.addChangeListener { configurable.updateProjectNameEmptyText() }
  }
}
