/*
 * Reports whether an env file path is set, treating null, empty and whitespace-only paths as
 * unset.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration

object DockerComposeDeploymentEditorCreateFragmentsClosure1x5x3 : (DockerDeploymentConfiguration) -> Boolean {
  override fun invoke(it: DockerDeploymentConfiguration) =
    !it.envFilePath.isNullOrBlank()
}
