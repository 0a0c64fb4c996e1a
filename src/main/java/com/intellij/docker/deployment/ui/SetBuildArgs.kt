/*
 * Writes the build-arguments field back into the configuration, reading the list through
 * BuildArgsGetter by way of ifVisibleOrNull.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.openapi.ui.LabeledComponent

internal object SetBuildArgs : (DockerDeploymentConfiguration, LabeledComponent<DockerBuildArgsField>) -> Unit {
  override fun invoke(configuration: DockerDeploymentConfiguration, component: LabeledComponent<DockerBuildArgsField>) {
    // A null result is stored as a new empty ArrayList, never as null.
    configuration.buildArgs = component.ifVisibleOrNull(BuildArgsGetter) ?: ArrayList()
  }
}
