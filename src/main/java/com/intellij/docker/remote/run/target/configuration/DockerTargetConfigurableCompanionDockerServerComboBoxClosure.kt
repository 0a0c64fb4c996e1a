/*
 * Configures a Docker server combo box by setting its text field's preferred width to a fixed 31.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.ui.components.DockerComboWithAutoDetect

internal object DockerTargetConfigurableCompanionDockerServerComboBoxClosure : (DockerComboWithAutoDetect) -> Unit {
  override fun invoke(comboBox: DockerComboWithAutoDetect) {
    comboBox.textFieldPreferredWidth = 31
  }
}
