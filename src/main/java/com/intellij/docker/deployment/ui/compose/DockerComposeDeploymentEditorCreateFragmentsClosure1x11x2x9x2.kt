/*
 * Predicate that is the exact negation of the no-start-or-no-deps check: it is true only when both
 * flags are off.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration

internal object DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x9x2 : (DockerDeploymentConfiguration) -> Boolean {

  override fun invoke(it: DockerDeploymentConfiguration): Boolean {
    return !it.isUpNoStart && !it.isUpNoDeps
  }
}
