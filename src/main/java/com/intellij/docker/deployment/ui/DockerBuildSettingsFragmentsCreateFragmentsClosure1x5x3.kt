/*
 * True when the configuration's build CLI options contain any non-whitespace character; an empty
 * or all-space string gives false.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration

internal object DockerBuildSettingsFragmentsCreateFragmentsClosure1x5x3 : (DockerDeploymentConfiguration) -> Boolean {
  override fun invoke(configuration: DockerDeploymentConfiguration): Boolean {
    val buildCliOptions = configuration.buildCliOptions
    return !buildCliOptions.isBlank()
  }
}
