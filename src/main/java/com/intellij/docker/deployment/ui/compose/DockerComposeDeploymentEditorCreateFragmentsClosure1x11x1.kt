/*
 * Supplies a predicate over deployment configurations that answers false for every configuration,
 * whatever its settings.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration

internal object DockerComposeDeploymentEditorCreateFragmentsClosure1x11x1 : (DockerDeploymentConfiguration) -> Boolean {
  override fun invoke(dc: DockerDeploymentConfiguration): Boolean = false
}
