/*
 * Applies the BuildKit toggle by storing the given boolean in the configuration's
 * isBuildKitEnabledForCompose.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration

object DockerComposeDeploymentEditorCreateFragmentsClosure1x6x1 : (DockerDeploymentConfiguration, Boolean) -> Unit {
  override fun invoke(s: DockerDeploymentConfiguration, v: Boolean) {
    s.isBuildKitEnabledForCompose = v
  }
}
