/*
 * Reads the configuration's isUpNoDeps flag, in the same getter shape as the no-start reader.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration

internal object DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x9x6 : (DockerDeploymentConfiguration) -> Boolean {
  override fun invoke(it: DockerDeploymentConfiguration): Boolean {
    return it.isUpNoDeps
  }
}
