/*
 * True when the configuration holds at least one build argument; it serves as the build-args
 * fragment's visibility predicate.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration

internal object HasBuildArgs : (DockerDeploymentConfiguration) -> Boolean {
  override fun invoke(configuration: DockerDeploymentConfiguration): Boolean {
    return configuration.buildArgs.isNotEmpty()
  }

}
