/*
 * Stores the given flag in isBuildKitEnabled and serves as the BuildKit tag's setter, paired with
 * GetBuildKitEnabled.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration

internal object SetBuildKitEnabled : (DockerDeploymentConfiguration, Boolean) -> Unit {
  override fun invoke(configuration: DockerDeploymentConfiguration, value: Boolean) {
    configuration.isBuildKitEnabled = value
  }
}
