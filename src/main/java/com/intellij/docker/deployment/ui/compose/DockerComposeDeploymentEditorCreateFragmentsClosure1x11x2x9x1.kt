/*
 * Predicate that is true when the configuration has no-start, no-deps, or both set.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration

internal object DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x9x1 : (DockerDeploymentConfiguration) -> Boolean {

  override fun invoke(it: DockerDeploymentConfiguration): Boolean {
    return it.isUpNoStart || it.isUpNoDeps
  }
}
