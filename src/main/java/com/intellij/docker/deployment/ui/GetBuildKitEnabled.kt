/*
 * Reads the configuration's BuildKit flag; it serves as the BuildKit tag's getter, paired with
 * SetBuildKitEnabled.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration

internal object GetBuildKitEnabled : (DockerDeploymentConfiguration) -> Boolean {
  override fun invoke(configuration: DockerDeploymentConfiguration): Boolean =
    configuration.isBuildKitEnabled
}
