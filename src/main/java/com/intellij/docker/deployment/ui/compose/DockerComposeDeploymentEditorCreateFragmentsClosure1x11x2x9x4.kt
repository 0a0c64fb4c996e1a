/*
 * Writes the given boolean into the configuration's isUpNoStart flag, in the same shape as the tag
 * setters.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration

internal object DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x9x4 : (DockerDeploymentConfiguration, Boolean) -> Unit {

  override fun invoke(s: DockerDeploymentConfiguration, v: Boolean) {
    s.isUpNoStart = v
  }

}
