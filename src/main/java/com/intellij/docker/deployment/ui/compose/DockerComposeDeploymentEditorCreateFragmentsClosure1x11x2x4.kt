/*
 * Casts the receiver to the editor and returns its computed service names; any other receiver type
 * throws ClassCastException.
 */
package com.intellij.docker.deployment.ui.compose

/**
 * Bound reference to [DockerComposeDeploymentEditor.computeServices].
 */
internal class DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x4(private val receiver: Any?) : () -> Set<String> {
  override fun invoke(): Set<String> {
    return (receiver as DockerComposeDeploymentEditor).computeServices()
  }
}
