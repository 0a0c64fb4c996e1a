/*
 * Reads isBuildKitEnabledForCompose back from the configuration, the counterpart of the function
 * object that stores it.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration

object DockerComposeDeploymentEditorCreateFragmentsClosure1x6x2 : (DockerDeploymentConfiguration) -> Boolean {
  override fun invoke(it: DockerDeploymentConfiguration): Boolean =
    it.isBuildKitEnabledForCompose
}
