/*
 * Stores the given boolean in the configuration's isUpNoDeps flag; it is the setter counterpart to
 * the no-deps reader.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration

internal object DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x9x7 : (DockerDeploymentConfiguration, Boolean) -> Unit {
  override fun invoke(
    s: DockerDeploymentConfiguration,
    v: Boolean,
  ) {
    s.isUpNoDeps = v
  }
}
