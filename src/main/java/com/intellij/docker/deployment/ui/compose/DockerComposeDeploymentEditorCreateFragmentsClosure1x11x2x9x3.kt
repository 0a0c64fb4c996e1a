/*
 * Reads the configuration's isUpNoStart flag, in the same shape as the getter lambdas assigned to
 * tags here.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration

internal object DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x9x3 : (DockerDeploymentConfiguration) -> Boolean {
  override fun invoke(it: DockerDeploymentConfiguration): Boolean {
    return it.isUpNoStart
  }
}
