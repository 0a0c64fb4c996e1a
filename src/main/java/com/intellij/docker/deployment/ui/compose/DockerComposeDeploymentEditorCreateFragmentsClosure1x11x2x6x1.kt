/*
 * Stores the given boolean in the configuration's always-recreate flag, overwriting the previous
 * value and touching no other state.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration

internal object DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x6x1 : (DockerDeploymentConfiguration, Boolean) -> Unit {
  override fun invoke(s: DockerDeploymentConfiguration, v: Boolean) {
    s.isUpAlwaysRecreate = v
  }
}
